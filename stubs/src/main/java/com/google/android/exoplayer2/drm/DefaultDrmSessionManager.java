package com.google.android.exoplayer2.drm;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.11's {@code DefaultDrmSessionManager} (ExoPlayer is not served here).
 * It keeps its settings (scheme, provider, callback, mode and offline key set id); the stand-in
 * player opens no DRM sessions with it.
 */
public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    public static final int MODE_PLAYBACK = 0;
    public static final int MODE_QUERY = 1;
    public static final int MODE_DOWNLOAD = 2;
    public static final int MODE_RELEASE = 3;

    private final UUID uuid;
    private final ExoMediaDrm.Provider<T> exoMediaDrmProvider;
    private final MediaDrmCallback callback;
    private final boolean multiSession;
    private int mode = MODE_PLAYBACK;
    private byte[] offlineLicenseKeySetId;

    private DefaultDrmSessionManager(UUID uuid, ExoMediaDrm.Provider<T> exoMediaDrmProvider,
                                     MediaDrmCallback callback, boolean multiSession) {
        this.uuid = uuid;
        this.exoMediaDrmProvider = exoMediaDrmProvider;
        this.callback = callback;
        this.multiSession = multiSession;
    }

    /** Sets the mode, and for every mode but playback the key set id it works on. */
    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        // A null key set id throws IllegalArgumentException here, where ExoPlayer's check throws
        // NullPointerException. ExoPlayer also refuses a mode change while sessions are open, and
        // no sessions ever open here.
        if (mode == MODE_QUERY || mode == MODE_RELEASE) {
            if (offlineLicenseKeySetId == null) {
                throw new IllegalArgumentException("A key set id is needed for mode " + mode);
            }
        }
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    public static final class Builder {
        private UUID uuid = com.google.android.exoplayer2.C.WIDEVINE_UUID;
        private ExoMediaDrm.Provider<? extends ExoMediaCrypto> exoMediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
        private boolean multiSession;

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider<? extends ExoMediaCrypto> exoMediaDrmProvider) {
            this.uuid = uuid;
            this.exoMediaDrmProvider = exoMediaDrmProvider;
            return this;
        }

        public Builder setMultiSession(boolean multiSession) {
            this.multiSession = multiSession;
            return this;
        }

        @SuppressWarnings("unchecked")
        public DefaultDrmSessionManager<ExoMediaCrypto> build(MediaDrmCallback mediaDrmCallback) {
            return new DefaultDrmSessionManager<>(uuid,
                    (ExoMediaDrm.Provider<ExoMediaCrypto>) exoMediaDrmProvider, mediaDrmCallback, multiSession);
        }
    }
}
