/*
 * Declares none of ExoPlayer's ExoMediaDrm methods, such as openSession or getKeyRequest; it has
 * only the Provider type and the two request holders.
 */
package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.11's {@code ExoMediaDrm} (ExoPlayer is not served here): the provider
 * type and the two requests a {@link MediaDrmCallback} is given. The stand-in has no content
 * decryption module.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {

    /** Where media DRMs come from. The stand-in acquires none. */
    interface Provider<T extends ExoMediaCrypto> {
    }

    final class KeyRequest {
        private final byte[] data;
        private final String licenseServerUrl;

        public KeyRequest(byte[] data, String licenseServerUrl) {
            this.data = data;
            this.licenseServerUrl = licenseServerUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getLicenseServerUrl() {
            return licenseServerUrl;
        }
    }

    final class ProvisionRequest {
        private final byte[] data;
        private final String defaultUrl;

        public ProvisionRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }
}
