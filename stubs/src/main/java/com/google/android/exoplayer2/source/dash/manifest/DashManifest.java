package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

/**
 * Stand-in for ExoPlayer 2.11's {@code DashManifest} (ExoPlayer is not served here): only what
 * the stand-in reads from an MPD, its type, duration and periods.
 */
public class DashManifest {
    /** The presentation duration in ms, or {@code C.TIME_UNSET}. */
    public final long durationMs;
    /** Whether the manifest is {@code type="dynamic"} (live). */
    public final boolean dynamic;

    private final List<Period> periods;

    public DashManifest(long durationMs, boolean dynamic, List<Period> periods) {
        this.durationMs = durationMs;
        this.dynamic = dynamic;
        this.periods = periods;
    }

    /**
     * Unlike ExoPlayer's DashManifest, this has no getPeriodCount, so a bad index shows only when
     * this throws.
     */
    public final Period getPeriod(int index) {
        return periods.get(index);
    }
}
