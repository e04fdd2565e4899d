package com.google.android.exoplayer2.source.ads;

import com.google.android.exoplayer2.Player;

/** Stand-in for ExoPlayer 2.11's {@code AdsLoader} (ExoPlayer is not served here). */
public interface AdsLoader {
    /**
     * This is the only method kept here; ExoPlayer's interface also has start and stop.
     */
    void setPlayer(Player player);

    /** Where ads would be shown (the player view). The stand-in shows none. */
    interface AdViewProvider {
    }
}
