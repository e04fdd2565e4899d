package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.11's {@code DefaultLoadErrorHandlingPolicy} (ExoPlayer is not served here). */
public class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    public DefaultLoadErrorHandlingPolicy() {
    }
}
