/*
 * Links the seek bar to playback. Moving it updates the elapsed-time label. Grabbing it pauses the
 * player and stops the timers. Releasing it seeks in a way that depends on the playback state.
 */
package h.h.a.x.playback;

import android.widget.SeekBar;

import app.media.metadata.FormatUtils;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

/**
 * Listener for the seek bar
 */

public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final LocalPlayerActivity activity;

    public ProgressSeekListener(LocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so updates made in code refresh the label too.
        activity.startTimeView.setText(FormatUtils.formatDuration(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.cancelProgressTimer();
        activity.player.setPlayWhenReady(false);
        activity.cancelHideControls();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // While playing, the activity's seekTo handles the jump. Other states, except IDLE, seek
        // the player directly. In IDLE no seek happens; only the label shows the new value.
        if (activity.playbackState == LocalPlayerActivity.PlaybackState.PLAYING) {
            activity.seekTo(seekBar.getProgress());
        } else if (activity.playbackState != LocalPlayerActivity.PlaybackState.IDLE) {
            activity.player.seekTo(seekBar.getProgress());
        }
        // This restarts the hide that onStartTrackingTouch cancelled, so the controls stay visible
        // while dragging.
        activity.scheduleHideControls();
    }
}
