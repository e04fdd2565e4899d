package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's {@code MediaSource} (ExoPlayer is not served here). The stand-in
 * player asks a source one thing, through a method that is the stand-in's own and not ExoPlayer's
 * API.
 */
public interface MediaSource {
    /**
     * Stand-in only: loads what the source must know before it can "play" and returns its duration
     * in ms, or {@code C.TIME_UNSET} when it is live or not known. Called off the main thread.
     */
    long loadDurationMs() throws IOException;
}
