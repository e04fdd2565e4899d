/*
 * The constructor ignores its track selection factory, which ExoPlayer's selector keeps for
 * creating track selections; the parameters are kept as plain maps and never applied to any track.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2.11's {@code DefaultTrackSelector} (ExoPlayer is not served here). It
 * keeps its parameters (disabled renderers and selection overrides); with no tracks in the stand-in
 * player they select nothing.
 */
public class DefaultTrackSelector extends MappingTrackSelector {
    private ParametersBuilder parameters = new ParametersBuilder();

    /** @deprecated as in ExoPlayer 2.11, use a constructor that takes a context. */
    @Deprecated
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.copy();
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        parameters = parametersBuilder.copy();
    }

    /** @deprecated as in ExoPlayer 2.11, use {@link #setParameters} with a builder. */
    @Deprecated
    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        setParameters(buildUponParameters().setRendererDisabled(rendererIndex, disabled));
    }

    /** @deprecated as in ExoPlayer 2.11, use {@link #setParameters} with a builder. */
    @Deprecated
    public final void clearSelectionOverrides() {
        setParameters(buildUponParameters().clearSelectionOverrides());
    }

    public static final class ParametersBuilder {
        private final Map<Integer, Boolean> rendererDisabledFlags = new HashMap<>();
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();

        private ParametersBuilder() {
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            rendererDisabledFlags.put(rendererIndex, disabled);
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                                                      SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides() {
            selectionOverrides.clear();
            return this;
        }

        private ParametersBuilder copy() {
            ParametersBuilder copy = new ParametersBuilder();
            copy.rendererDisabledFlags.putAll(rendererDisabledFlags);
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : selectionOverrides.entrySet()) {
                copy.selectionOverrides.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            return copy;
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            // The track indices keep the order given, whereas ExoPlayer's SelectionOverride sorts
            // its copy and also exposes their count as length.
            this.tracks = tracks.clone();
        }
    }
}
