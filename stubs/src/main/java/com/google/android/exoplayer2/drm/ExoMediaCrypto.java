package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2.11's {@code ExoMediaCrypto} (ExoPlayer is not served here). */
public interface ExoMediaCrypto {
}
