package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;

/**
 * Stand-in for ExoPlayer 2.11's IMA extension {@code ImaAdsLoader} (ExoPlayer is not served
 * here). It keeps the ad tag and the player and plays no ads: nothing is requested from the tag.
 */
public final class ImaAdsLoader implements AdsLoader {
    private final Uri adTagUri;
    private Player player;

    /**
     * The context is ignored, whereas ExoPlayer's constructor uses it to set up the IMA SDK's
     * loader.
     */
    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.adTagUri = adTagUri;
    }

    /** As in ExoPlayer, only on the main thread, with a player whose application looper is the main one. */
    @Override
    public void setPlayer(Player player) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("setPlayer off the main thread");
        }
        if (player != null && player.getApplicationLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The player's application looper is not the main looper");
        }
        this.player = player;
    }
}
