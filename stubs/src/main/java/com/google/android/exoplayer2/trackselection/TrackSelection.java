package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.11's {@code TrackSelection} (ExoPlayer is not served here): its factory type. */
public interface TrackSelection {

    interface Factory {
    }
}
