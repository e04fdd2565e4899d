package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.drm.DrmInitData;

/**
 * Stand-in for ExoPlayer 2.11's DASH {@code Period} (ExoPlayer is not served here): the stand-in
 * keeps only the DRM data of the period's {@code ContentProtection} elements.
 */
public class Period {
    /** The DRM data of the period, or null when it is not protected. Stand-in only. */
    public final DrmInitData drmInitData;

    public Period(DrmInitData drmInitData) {
        this.drmInitData = drmInitData;
    }
}
