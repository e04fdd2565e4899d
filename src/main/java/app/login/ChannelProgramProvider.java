package app.login;

import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.Episode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.guide.TvDataStore;
import com.google.android.media.tv.companionlibrary.EpgSyncJobService;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;

/**
 * Lists TvDataStore's channels, numbered as there, and builds program entries for one channel
 * from TvDataStore episodes. The channel is found in channelVideos by the request's id.
 */
public class ChannelProgramProvider extends EpgSyncJobService {

	public static ObjectMapper mapper = new ObjectMapper(null,null, null);

	static {
		mapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * Keyed by the channel number (the request's original network id), filled by getChannels. An
	 * id that is not present gives an empty list.
	 */
	public static final Map<Long, DirecTvChannelVideo> channelVideos =
			new HashMap<Long, DirecTvChannelVideo>();

	@Override
	public List<Channel> getChannels() {
		List<Channel> channels = new ArrayList<>();
		for (Long number : TvDataStore.getChannelNumbers()) {
			DirecTvChannelVideo video = TvDataStore.getChannelByNumber(number);
			if (video == null) continue;
			channelVideos.put(number, video);
			channels.add(new Channel.Builder().setOriginalNetworkId(number.intValue()).build());
		}
		return channels;
	}

	@Override
	public List<Program> getProgramsForChannel(
			Uri uri,
			Channel channel,
			long start,
			long end
	) {
		ArrayList<Program> programs =
				new ArrayList<Program>();

		long channelNumber = channel.getOriginalNetworkId();
		DirecTvChannelVideo video = channelVideos.get(channelNumber);
		if (video == null) {
			return programs;
		}

		String channelGuid = video.getId();

		// Air times are parsed with a numeric zone offset first. The fallback takes a trailing
		// 'Z' as a literal, so that form is read in UTC, the zone the letter names.
		DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		DateFormat fallbackDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		fallbackDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		Collection<Episode> episodes =
				TvDataStore.getEpisodes(channelGuid);
		if (video.getCurrentEpisode() != null) {
			episodes.add(video.getCurrentEpisode());
		}

		for (Episode episode : episodes) {
			JSONObject customJson = new JSONObject();
			try {
				customJson.put("type", 2);
			} catch (JSONException jsonException) {
				// Should never happen
			}

			Date startTime;
			try {
				startTime = dateFormat.parse(episode.getAirTime());
			} catch (ParseException e1) {
				try {
					startTime = fallbackDateFormat.parse(episode.getAirTime());
				} catch (ParseException e) {
					e.printStackTrace();
					startTime = null;
				}
			}
			// Episodes whose air time fits neither format are skipped.
			if (startTime == null) continue;

			Program.Builder programBuilder = new Program.Builder();
			programBuilder.setTitle(episode.getTitle());
			programBuilder.setStartTimeUtcMillis(startTime.getTime());
			// Duration is in minutes; 30 gives an end 1,800,000 ms after the start.
			programBuilder.setEndTimeUtcMillis(startTime.getTime()
						+ episode.getDuration() * 60 * 1000);
			programBuilder.setDescription(episode.getEpisodeTitle());
			programBuilder.setCanonicalGenres(new String[] {
					"ENTERTAINMENT"
			});
			programBuilder.setPosterArtUri(episode.getPrimaryImageUrl());
			programBuilder.setThumbnailUri(episode.getPrimaryImageUrl());
			programBuilder.setInternalProviderData(customJson.toString().getBytes());
			// A zero or negative duration throws in build(), ending the whole call rather than
			// skipping that episode.
			Program program = programBuilder.build();
			programs.add(program);
		}
		return programs;
	}

}
