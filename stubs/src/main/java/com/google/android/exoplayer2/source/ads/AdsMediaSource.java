package com.google.android.exoplayer2.source.ads;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's {@code AdsMediaSource} (ExoPlayer is not served here). The ads
 * loader plays no ads, so this is the content source alone.
 */
public final class AdsMediaSource implements MediaSource {
    private final MediaSource contentMediaSource;

    /**
     * Only the content source is kept: the ads loader is never started and is given no content
     * types.
     */
    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory,
                          AdsLoader adsLoader, AdsLoader.AdViewProvider adViewProvider) {
        this.contentMediaSource = contentMediaSource;
    }

    @Override
    public long loadDurationMs() throws IOException {
        return contentMediaSource.loadDurationMs();
    }
}
