package h.h.a.x.playback;

import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Handles changes in {@link CastSession} state.
 */
public class CastSessionListener implements SessionManagerListener<CastSession> {
    public final LocalPlayerActivity activity;

    public CastSessionListener(LocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSessionSuspended(CastSession session, int error) {
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    /**
     * Ended, resume failed and start failed all fall back to local playback. The other empty
     * callbacks change nothing.
     */
    @Override
    public void onSessionEnded(CastSession session, int error) {
        switchToLocalPlayback();
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        handleSessionChange(session);
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
        switchToLocalPlayback();
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        handleSessionChange(session);
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
        switchToLocalPlayback();
    }

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    /**
     * Stores the new session. If an item is playing locally, it is paused and loaded into the
     * session. Otherwise a loaded item is marked idle on the remote target, and the playback
     * state and options menu are refreshed.
     */
    public final void handleSessionChange(CastSession session) {
        // Stored even when there is no media, so later calls see the current session.
        activity.castSession = session;
        if (activity.media != null) {
            if (activity.playbackState == LocalPlayerActivity.PlaybackState.PLAYING) {
                activity.player.setPlayWhenReady(false);
                // Load the new session with the current video.
                activity.loadCastMedia(activity.seekBar.getProgress(), true);
                // The early return leaves the playback state and options menu refresh to the
                // remote load path.
                return;
            }
            activity.playbackState = LocalPlayerActivity.PlaybackState.IDLE;
            activity.setPlaybackTarget(LocalPlayerActivity.PlaybackTarget.REMOTE);
        }

        activity.updateControls(activity.playbackState);

        activity.invalidateOptionsMenu();
    }

    /**
     * Staying on this activity, but switching to local playback
     */
    public final void switchToLocalPlayback() {
        // The target is also written straight to the field below, so it is LOCAL even if
        // setPlaybackTarget leaves the field alone.
        activity.setPlaybackTarget(LocalPlayerActivity.PlaybackTarget.LOCAL);
        activity.playbackState = LocalPlayerActivity.PlaybackState.IDLE;
        activity.playbackTarget = LocalPlayerActivity.PlaybackTarget.LOCAL;
        activity.updateControls(activity.playbackState);
        activity.invalidateOptionsMenu();
    }
}
