package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.11's {@code DefaultBandwidthMeter} (ExoPlayer is not served here). It
 * keeps its settings; the stand-in player measures nothing with it.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private final long initialBitrateEstimate;
    private final int slidingWindowMaxWeight;

    private DefaultBandwidthMeter(long initialBitrateEstimate, int slidingWindowMaxWeight) {
        this.initialBitrateEstimate = initialBitrateEstimate;
        this.slidingWindowMaxWeight = slidingWindowMaxWeight;
    }

    /**
     * The context is ignored, so no estimate based on country or network type applies, unlike
     * ExoPlayer's builder, which uses it for those.
     */
    public static final class Builder {
        private long initialBitrateEstimate = 1_000_000;
        private int slidingWindowMaxWeight = 2000;

        /** The context may be null. */
        public Builder(Context context) {
        }

        public Builder setInitialBitrateEstimate(long initialBitrateEstimate) {
            this.initialBitrateEstimate = initialBitrateEstimate;
            return this;
        }

        public Builder setSlidingWindowMaxWeight(int slidingWindowMaxWeight) {
            this.slidingWindowMaxWeight = slidingWindowMaxWeight;
            return this;
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(initialBitrateEstimate, slidingWindowMaxWeight);
        }
    }
}
