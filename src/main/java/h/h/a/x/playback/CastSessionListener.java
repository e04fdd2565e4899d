package h.h.a.x.playback;

import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

import h.j.b.c.d.s.d_2;
import h.j.b.c.d.s.i_2;

/**
 * Handles changes in {@link h.j.b.c.d.s.d_2} state.
 */
public class CastSessionListener implements h.j.b.c.d.s.k_2 {
    public final LocalPlayerActivity activity;

    public CastSessionListener(LocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d(i_2 session, int error) {
    }

    @Override
    public void e(i_2 session, String sessionId) {
    }

    /**
     * f, j and m all fall back to local playback. The other empty callbacks change nothing.
     */
    @Override
    public void f(i_2 session, int error) {
        switchToLocalPlayback();
    }

    /**
     * Assumes every session passed here is a d_2; any other type throws ClassCastException.
     */
    @Override
    public void h(i_2 session, String sessionId) {
        handleSessionChange((d_2) session);
    }

    @Override
    public void j(i_2 session, int error) {
        switchToLocalPlayback();
    }

    @Override
    public void k(i_2 session, boolean wasSuspended) {
        handleSessionChange((d_2) session);
    }

    @Override
    public void m(i_2 session, int error) {
        switchToLocalPlayback();
    }

    @Override
    public void n(i_2 session) {
    }

    @Override
    public void o(i_2 session) {
    }

    /**
     * Stores the new session. If an item is playing locally, it is paused and loaded into the
     * session. Otherwise a loaded item is marked idle on the remote target, and the playback
     * state and options menu are refreshed.
     */
    public final void handleSessionChange(d_2 session) {
        // Stored even when there is no media, so later calls see the current session.
        activity.castSession = session;
        if (activity.media != null) {
            if (activity.playbackState == LocalPlayerActivity.PlaybackState.PLAYING) {
                activity.player.q(false);
                // Load the new session with the current video.
                activity.loadCastMedia(activity.seekBar.getProgress(), true);
                // The early return leaves the playback state and options menu refresh to the
                // remote load path.
                return;
            }
            activity.playbackState = LocalPlayerActivity.PlaybackState.IDLE;
            activity.updatePlaybackTarget(LocalPlayerActivity.PlaybackTarget.REMOTE);
        }

        activity.updatePlaybackState(activity.playbackState);

        activity.invalidateOptionsMenu();
    }

    /**
     * Staying on this activity, but switching to local playback
     */
    public final void switchToLocalPlayback() {
        // The target is also written straight to the field below, so it is LOCAL even if
        // updatePlaybackTarget leaves the field alone.
        activity.updatePlaybackTarget(LocalPlayerActivity.PlaybackTarget.LOCAL);
        activity.playbackState = LocalPlayerActivity.PlaybackState.IDLE;
        activity.playbackTarget = LocalPlayerActivity.PlaybackTarget.LOCAL;
        activity.updatePlaybackState(activity.playbackState);
        activity.invalidateOptionsMenu();
    }
}
