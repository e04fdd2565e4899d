package com.google.android.exoplayer2.drm;

import android.util.Pair;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.11's {@code OfflineLicenseHelper} (ExoPlayer is not served here).
 * Downloading or querying an offline license needs a content decryption module, which the stand-in
 * does not have, so both fail with a {@link DrmSession.DrmSessionException}.
 */
public final class OfflineLicenseHelper<T extends ExoMediaCrypto> {

    /**
     * All four arguments are dropped, whereas ExoPlayer's helper builds a DefaultDrmSessionManager
     * from them.
     */
    public OfflineLicenseHelper(UUID uuid, ExoMediaDrm.Provider<T> mediaDrmProvider, MediaDrmCallback callback,
                                Map<String, String> optionalKeyRequestParameters) {
    }

    /** Would return the key set id of the downloaded offline license. */
    public synchronized byte[] downloadLicense(DrmInitData drmInitData) throws DrmSession.DrmSessionException {
        throw noContentDecryptionModule();
    }

    /** Would return the remaining license and playback durations, in seconds, of an offline license. */
    public synchronized Pair<Long, Long> getLicenseDurationRemainingSec(byte[] offlineLicenseKeySetId)
            throws DrmSession.DrmSessionException {
        throw noContentDecryptionModule();
    }

    private static DrmSession.DrmSessionException noContentDecryptionModule() {
        return new DrmSession.DrmSessionException(
                new UnsupportedOperationException("No content decryption module in the ExoPlayer stand-in"));
    }
}
