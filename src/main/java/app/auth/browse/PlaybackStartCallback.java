/*
 * Receives the reply to a playback request for one recording row and starts the local player. On
 * success it logs analytics events and builds the player's media bundle from the recording and the
 * reply. It adds a resume position when one applies, then opens the player, with a poster
 * transition if the row is still on screen. On failure it shows the server's message or a default
 * text. Both paths return without doing anything once the fragment is no longer added.
 */
package app.auth.browse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.analytics.Analytics;
import app.analytics.ResultListener;
import ui.util.ToastHelper;

import com.obtera.milefen.common.model.PlaybackResponse;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackStartCallback implements ResultListener<PlaybackResponse> {

    public final RecordingsBrowserFragment fragment;
    public final int position;
    public final Recording recording;

    public PlaybackStartCallback(RecordingsBrowserFragment fragment, int position,
                                 Recording recording) {
        this.fragment = fragment;
        this.position = position;
        this.recording = recording;
    }

    @Override
    public void onFailure(String message) {
        // The answer can come after the user left the DVR; the fragment is gone then.
        if (!fragment.isAdded()) {
            return;
        }
        // A null or empty message falls back to the generic authorization failure text.
        ToastHelper.show(fragment.getActivity(), message == null || message.isEmpty() ?
                fragment.getString(R.string.recording_authorized_failure) : message,
                Toast.LENGTH_LONG);
    }

    @Override
    public void onSuccess(PlaybackResponse response) {
        if (!fragment.isAdded()) {
            return;
        }
        String transitionName = fragment.getString(R.string.transition_image);
        BrowseRowAdapter.BrowseRowViewHolder viewHolder = (BrowseRowAdapter.BrowseRowViewHolder)
                fragment.recyclerView.findViewHolderForAdapterPosition(position);

        // A row scrolled out of sight has no holder; the player then opens without the poster
        // transition.
        Pair<View, String> sharedElement = viewHolder == null ? null : new Pair<>(viewHolder.poster, transitionName);
        // makeBasic gives plain launch options, so the same startActivity call serves both the
        // transition and the no-transition case.
        ActivityOptionsCompat optionsCompat = sharedElement == null ? ActivityOptionsCompat.makeBasic() :
                ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity(), sharedElement);
        String channelId = recording.getChannelId();
        String showName = recording.getEpisode().getTitle();
        String episodeTitle = recording.getEpisode().getEpisodeTitle();
        String airTime = recording.getEpisode().getAirTime();
        // If any put throws, neither analytics event is logged, but playback still starts.
        try {
            JSONObject properties = new JSONObject();
            properties.put("ChannelId", channelId);
            properties.put("ShowName", showName);
            properties.put("EpisodeTitle", episodeTitle);
            properties.put("ShowTime", airTime);
            Analytics.logEvent("started_watching_recording", properties);
            Analytics.eventsLogger.logEvent("fb_mobile_content_view", null);
        } catch (JSONException e) {
            //No operation
        }

        Intent intent = new Intent(fragment.getActivity(), LocalPlayerActivity.class);
        intent.putExtra("media", RecordingsBrowserFragment.createPlaybackMedia(recording, response).toBundle());
        // The watched position is compared with the duration in milliseconds, so resuming only
        // applies past ten seconds and before the end. For an 1800 s recording the bound is
        // 1,800,000: a position of 60000 resumes there with a toast, while 5000 or 1,800,000
        // starts from the beginning.
        if (recording.getWatchedPosition() > 10000L && recording.getWatchedPosition() <
                recording.getActualDurationSeconds() * 1000L) {
            intent.putExtra("startPosition", recording.getWatchedPosition());
            Context context = fragment.getContext();
            ToastHelper.show(context, context.getString(R.string.resuming_playback_toast),
                    Toast.LENGTH_LONG);
        }
        // The bundle's startTime always holds the watched position from createPlaybackMedia; only
        // the startPosition extra depends on the check above.
        intent.putExtra("shouldStart", true);
        ContextCompat.startActivity(fragment.getActivity(), intent, optionsCompat.toBundle());
    }
}
