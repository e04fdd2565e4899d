package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.11's {@code Timeline} (ExoPlayer is not served here). The stand-in
 * player has one window, the prepared source, and only hands its timeline to listeners.
 */
public class Timeline {
    public static final Timeline EMPTY = new Timeline(C.TIME_UNSET);

    /**
     * ExoPlayer's abstract Timeline answers window and period queries, and this one answers none.
     */
    final long durationMs;

    Timeline(long durationMs) {
        this.durationMs = durationMs;
    }
}
