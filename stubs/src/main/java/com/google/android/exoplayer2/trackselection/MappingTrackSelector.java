package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Stand-in for ExoPlayer 2.11's {@code MappingTrackSelector} (ExoPlayer is not served here). The
 * stand-in player has no renderers and maps no tracks, so there is never mapped track info.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    /** Always null: no tracks are mapped. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    /**
     * Only getTrackGroups is offered, far fewer methods than ExoPlayer's MappedTrackInfo has.
     */
    public static final class MappedTrackInfo {
        private final TrackGroupArray[] rendererTrackGroups;

        private MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
