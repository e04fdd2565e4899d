package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2.11's {@code FrameworkMediaCrypto} (ExoPlayer is not served here). */
public final class FrameworkMediaCrypto implements ExoMediaCrypto {
    /**
     * Cannot be built, unlike ExoPlayer's, which has a public constructor.
     */
    private FrameworkMediaCrypto() {
    }
}
