package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** Stand-in for ExoPlayer 2.11's {@code AdaptiveTrackSelection} (ExoPlayer is not served here): its factory. */
public final class AdaptiveTrackSelection implements TrackSelection {
    private AdaptiveTrackSelection() {
    }

    /**
     * The meter is ignored, and the no-argument constructor that ExoPlayer's Factory has is
     * absent.
     */
    public static final class Factory implements TrackSelection.Factory {
        /** @deprecated as in ExoPlayer 2.11, the bandwidth meter goes to the player instead. */
        @Deprecated
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
