package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import okhttp3.OkHttpClient;

/**
 * Stand-in for ExoPlayer 2.11's {@code DefaultDataSourceFactory} (ExoPlayer is not served here):
 * plain HTTP(S) sources (the stand-in's OkHttp one, on a default client).
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final OkHttpDataSourceFactory httpFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        // The context is unused; ExoPlayer's factory would also read files, assets and content
        // URIs.
        httpFactory = new OkHttpDataSourceFactory(new OkHttpClient(), userAgent, null);
    }

    @Override
    public DataSource createDataSource() {
        return httpFactory.createDataSource();
    }
}
