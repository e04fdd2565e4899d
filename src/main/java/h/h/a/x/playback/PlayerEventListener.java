package h.h.a.x.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import app.analytics.Analytics;
import app.media.metadata.CancelDialogListener;
import app.media.metadata.FormatUtils;

import com.milefen.android.R;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

/**
 * Reacts to player state changes and errors for LocalPlayerActivity, with a bounded automatic
 * retry.
 */
public class PlayerEventListener implements Player.EventListener {
    public final LocalPlayerActivity activity;
    public int retryCount = 0;

    public PlayerEventListener(LocalPlayerActivity activity) {
        this.activity = activity;
        this.retryCount = 0;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Reaching ready resets the retry counter, so a later error gets a fresh five retries.
        if (playbackState == 3) {
            // Ready
            activity.duration = activity.player.getDuration();
            activity.progressBar.setVisibility(View.GONE);
            this.retryCount = 0;
        } else if (playbackState == 4) {
            // Ended
            activity.playbackState = LocalPlayerActivity.PlaybackState.IDLE;
            activity.updateControls(activity.playbackState);
            activity.cancelProgressTimer();
        } else if (playbackState == 2) {
            // Buffering
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Live media keep their previous duration when the timeline changes.
        if (!activity.media.live) {
            activity.duration = activity.player.getDuration();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The first five errors since the last ready state each re-run player.prepare with no delay. The
        // sixth logs the error, shows the dialog and stops playback.
        if (this.retryCount < 5) {
            error.getMessage();
            this.retryCount += 1;
            activity.player.prepare(activity.trackSelector, true, true);
        } else {
            error.getMessage();

            Analytics.logPlaybackError(activity.media.id, activity.media.title, activity.media.subtitle, error.getMessage());

            Activity context = activity;
            String message = context.getString(R.string.video_error_unknown_error);
            org.joda.time.format.DateTimeFormatter formatter = FormatUtils.isoDateTime;
            // No dialog is shown for a finishing activity, but playback is still stopped below.
            if (!context.isFinishing()) {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.error)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new CancelDialogListener())
                        .create();

                dialog.show();
            }


            // Playback stops and the activity returns to IDLE regardless of whether the dialog
            // appeared.
            activity.player.stop(false);
            activity.playbackState = LocalPlayerActivity.PlaybackState.IDLE;
            activity.updateControls(activity.playbackState);

        }
    }


    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }
}
