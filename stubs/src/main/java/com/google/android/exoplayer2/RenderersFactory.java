package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.11's {@code RenderersFactory} (ExoPlayer is not served here): the stand-in player renders nothing. */
public interface RenderersFactory {
}
