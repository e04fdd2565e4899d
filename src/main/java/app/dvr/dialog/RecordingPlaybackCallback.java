/*
 * Handles the result of a playback request for one recording. On success the recording and
 * response become MediaMetadata, and LocalPlayerActivity is opened with it and asked to start
 * playing. On failure a long toast is shown.
 */
package app.dvr.dialog;

import android.content.Intent;
import android.widget.Toast;

import app.analytics.ResultListener;
import app.auth.browse.RecordingsBrowserFragment;
import app.media.metadata.MediaMetadata;

import com.obtera.milefen.common.model.PlaybackResponse;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;
import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

import ui.util.ToastHelper;

public class RecordingPlaybackCallback implements ResultListener<PlaybackResponse> {
    public final VideoBrowserActivity activity;
    public final Recording recording;

    public RecordingPlaybackCallback(VideoBrowserActivity activity, Recording recording) {
        this.activity = activity;
        this.recording = recording;
    }

    @Override
    public void onFailure(String message) {
        // A null or empty message falls back to the recording_authorized_failure string; the null
        // check comes first, so isEmpty is never called on null.
        if(message == null || message.isEmpty()) {
            message = activity.getString(R.string.recording_authorized_failure);
        }
        ToastHelper.show(activity, message, Toast.LENGTH_LONG);
    }

    @Override
    public void onSuccess(PlaybackResponse response) {
        MediaMetadata media = RecordingsBrowserFragment.createPlaybackMedia(recording, response);
        Intent playerIntent = new Intent(activity, LocalPlayerActivity.class);
        // The extras use plain string keys, so renaming "media" or "shouldStart" here needs the
        // same change wherever this intent is read.
        playerIntent.putExtra("media", media.toBundle());
        playerIntent.putExtra("shouldStart", true);
        activity.startActivity(playerIntent);
    }
}
