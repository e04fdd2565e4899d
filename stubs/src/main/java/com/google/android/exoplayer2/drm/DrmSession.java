package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2.11's {@code DrmSession} (ExoPlayer is not served here): its exception. */
public interface DrmSession<T extends ExoMediaCrypto> {

    class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }
}
