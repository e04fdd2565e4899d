package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.11's {@code DrmSessionManager} (ExoPlayer is not served here). The
 * stand-in player decrypts nothing, so media sources take a session manager and keep no use for it.
 */
public interface DrmSessionManager<T extends ExoMediaCrypto> {

    /** A session manager for clear content only. */
    @SuppressWarnings("unchecked")
    static <T extends ExoMediaCrypto> DrmSessionManager<T> getDummyDrmSessionManager() {
        return (DrmSessionManager<T>) Dummy.INSTANCE;
    }

    /** Not ExoPlayer's API: the stand-in's clear-content session manager. */
    final class Dummy implements DrmSessionManager<ExoMediaCrypto> {
        static final Dummy INSTANCE = new Dummy();

        private Dummy() {
        }
    }
}
