package com.google.android.exoplayer2.drm;

import java.io.IOException;
import java.util.UUID;

/** Stand-in for ExoPlayer 2.11's {@code MediaDrmCallback} (ExoPlayer is not served here). */
public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException;

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException;
}
