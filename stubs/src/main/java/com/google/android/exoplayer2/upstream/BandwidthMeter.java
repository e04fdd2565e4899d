package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.11's {@code BandwidthMeter} (ExoPlayer is not served here): the stand-in measures nothing. */
public interface BandwidthMeter {
}
