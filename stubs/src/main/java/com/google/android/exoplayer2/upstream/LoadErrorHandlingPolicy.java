package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.11's {@code LoadErrorHandlingPolicy} (ExoPlayer is not served here): the stand-in retries no load. */
public interface LoadErrorHandlingPolicy {
}
