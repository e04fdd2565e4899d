package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.11's {@code ExtractorsFactory} (ExoPlayer is not served here): the stand-in extracts nothing. */
public interface ExtractorsFactory {
}
