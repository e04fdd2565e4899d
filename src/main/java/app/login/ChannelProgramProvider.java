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

import org.json.JSONException;
import org.json.JSONObject;

import app.guide.TvDataStore;
import h.j.b.e.a.a.c.d_2;

/**
 * Builds program entries for one channel from TvDataStore episodes. The channel is found in
 * channelVideos by the request's id.
 */
public class ChannelProgramProvider extends h.j.b.e.a.a.b {

	public static ObjectMapper mapper = new ObjectMapper(null,null, null);

	static {
		mapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * Keyed by the id read from req.j. An id that is not present gives an empty list.
	 */
	public static final Map<Long, DirecTvChannelVideo> channelVideos =
			new HashMap<Long, DirecTvChannelVideo>();

	@Override
	public List<h.j.b.e.a.a.c.b> a() {
		return new ArrayList<>();
	}

	@Override
	public List<d_2> b(
			Uri uri,
			h.j.b.e.a.a.c.b req,
			long start,
			long end
	) {
		ArrayList<d_2> programs =
				new ArrayList<d_2>();

		long channelId = req.j;
		DirecTvChannelVideo video = channelVideos.get(channelId);
		if (video == null) {
			return programs;
		}

		String channelGuid = video.getId();

		// Air times are parsed with a numeric zone offset first. The fallback treats a trailing
		// 'Z' as a literal, so that form is read in the default time zone.
		DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		DateFormat fallbackDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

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

			d_2 programValues = new d_2(null);
			programValues.c = episode.getTitle();
			programValues.g = startTime.getTime();
			// Duration is in minutes; 30 gives an end 1,800,000 ms after the start.
			programValues.h_4 = startTime.getTime()
						+ episode.getDuration() * 60 * 1000;
			programValues.i = episode.getEpisodeTitle();
			programValues.p = new String[] {
					"ENTERTAINMENT"
			};
			programValues.m = episode.getPrimaryImageUrl();
			programValues.n = episode.getPrimaryImageUrl();
			programValues.r = customJson.toString().getBytes();
			d_2 program = new d_2(null);
			d_2.a(program, programValues);
			// A zero or negative duration throws, ending the whole call rather than skipping that
			// episode.
			if (programValues.g >= programValues.h_4) {
				throw new IllegalArgumentException(
						"This program must have defined start and end times");
			}
			programs.add(program);
		}
		return programs;
	}

}
