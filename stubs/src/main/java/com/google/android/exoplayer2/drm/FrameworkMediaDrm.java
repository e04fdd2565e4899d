package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.11's {@code FrameworkMediaDrm} (ExoPlayer is not served here). There is
 * no content decryption module behind the stand-in: its provider gives no media DRM.
 */
public final class FrameworkMediaDrm {
    public static final ExoMediaDrm.Provider<FrameworkMediaCrypto> DEFAULT_PROVIDER =
            new ExoMediaDrm.Provider<FrameworkMediaCrypto>() {
            };

    private FrameworkMediaDrm() {
    }
}
