package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.11's {@code TrackGroupArray} (ExoPlayer is not served here). The
 * stand-in player has no tracks, so only the length is kept.
 */
public final class TrackGroupArray {
    public final int length;

    public TrackGroupArray() {
        this.length = 0;
    }
}
