package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.11's {@code DefaultExtractorsFactory} (ExoPlayer is not served here): the stand-in extracts nothing. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
