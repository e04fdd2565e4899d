package h.h.a.x.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import app.analytics.Analytics;
import app.media.metadata.CancelDialogListener;
import app.media.metadata.FormatUtils;

import com.milefen.android.R;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

import h.j.b.b.a0;
import h.j.b.b.i1.j0;
import h.j.b.b.n0;
import h.j.b.b.p0;
import h.j.b.b.q0;
import h.j.b.b.x0;

/**
 * Reacts to player state changes and errors for LocalPlayerActivity, with a bounded automatic
 * retry.
 */
public class PlayerEventListener implements p0.b {
    public final LocalPlayerActivity activity;
    public int retryCount = 0;

    public PlayerEventListener(LocalPlayerActivity activity) {
        this.activity = activity;
        this.retryCount = 0;
    }

    @Override
    public void B(boolean playWhenReady, int playbackState) {
        // Reaching ready resets the retry counter, so a later error gets a fresh five retries.
        if (playbackState == 3) {
            // Ready
            activity.duration = activity.player.getDuration();
            activity.progressBar.setVisibility(View.GONE);
            this.retryCount = 0;
        } else if (playbackState == 4) {
            // Ended
            activity.playbackState = LocalPlayerActivity.PlaybackState.IDLE;
            activity.setPlaybackState(activity.playbackState);
            activity.cancelProgressTimer();
        } else if (playbackState == 2) {
            // Buffering
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void E(x0 timeline, Object manifest, int reason) {
        // Live media keep their previous duration when the timeline changes.
        if (!activity.media.isLive) {
            activity.duration = activity.player.getDuration();
        }
    }

    @Override
    public void a() {

    }

    @Override
    public void O(n0 playbackParams) {

    }

    @Override
    public void Q(boolean isLoading) {
        q0.a(this, isLoading);
    }

    @Override
    public void q(x0 timeline, int reason) {
        q0.j(this, timeline, reason);
    }

    @Override
    public void k(int state) {

    }

    @Override
    public void x(boolean b) {

    }

    @Override
    public void o(a0 error) {
        // The first five errors since the last ready state each re-run player.K with no delay. The
        // sixth logs the error, shows the dialog and stops playback.
        if (this.retryCount < 5) {
            error.getMessage();
            this.retryCount += 1;
            activity.player.K(activity.trackSelector, true, true);
        } else {
            error.getMessage();

            Analytics.logPlaybackError(activity.media.id, activity.media.title, activity.media.subtitle, error.getMessage());

            Activity context = activity;
            String message = context.getString(R.string.video_error_unknown_error);
            n.c.a.y.b formatter = FormatUtils.formatter;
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
            activity.player.T(false);
            activity.playbackState = LocalPlayerActivity.PlaybackState.IDLE;
            activity.setPlaybackState(activity.playbackState);

        }
    }


    @Override
    public void i(int repeatMode) {
        q0.d(this, repeatMode);
    }

    @Override
    public void j(boolean shuffleModeEnabled) {

    }

    @Override
    public void L(j0 trackGroups, h.j.b.b.k1.h_2 trackSelections) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }
}
