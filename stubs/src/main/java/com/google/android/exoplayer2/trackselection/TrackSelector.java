package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.11's {@code TrackSelector} (ExoPlayer is not served here). */
public abstract class TrackSelector {
}
