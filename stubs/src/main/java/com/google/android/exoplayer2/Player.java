package com.google.android.exoplayer2;

import android.os.Looper;

/**
 * Stand-in for ExoPlayer 2.11's {@code Player} interface (ExoPlayer is not served here), with the
 * members the app calls. {@link SimpleExoPlayer} is the only implementation.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int TIMELINE_CHANGE_REASON_PREPARED = 0;
    int TIMELINE_CHANGE_REASON_RESET = 2;

    int DISCONTINUITY_REASON_SEEK = 1;

    /** Told of each change, on the player's application looper. Every method does nothing unless overridden. */
    interface EventListener {
        /**
         * The manifest handed on here is always null, while ExoPlayer passes the manifest of the
         * timeline's single window.
         */
        default void onTimelineChanged(Timeline timeline, int reason) {
            // As in ExoPlayer, the two-argument form hands on to the older three-argument one.
            onTimelineChanged(timeline, null, reason);
        }

        /** @deprecated use {@link #onTimelineChanged(Timeline, int)}. */
        @Deprecated
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onSeekProcessed() {
        }
    }

    Looper getApplicationLooper();

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    int getCurrentWindowIndex();

    void stop(boolean reset);

    void release();

    /** The duration in ms, or {@link C#TIME_UNSET} when it is not known (live, or not prepared). */
    long getDuration();

    long getCurrentPosition();

    /** Without ads this is {@link #getDuration()}. */
    long getContentDuration();
}
