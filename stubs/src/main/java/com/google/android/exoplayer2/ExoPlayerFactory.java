package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/** Stand-in for ExoPlayer 2.11's {@code ExoPlayerFactory} (ExoPlayer is not served here). */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** The player's application looper is the calling thread's, or the main looper. */
    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        // Every argument but the context is ignored here, while ExoPlayer builds the player from
        // them.
        return new SimpleExoPlayer(context);
    }
}
