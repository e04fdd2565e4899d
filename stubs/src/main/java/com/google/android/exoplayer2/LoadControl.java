package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.11's {@code LoadControl} (ExoPlayer is not served here): the stand-in player buffers nothing. */
public interface LoadControl {
}
