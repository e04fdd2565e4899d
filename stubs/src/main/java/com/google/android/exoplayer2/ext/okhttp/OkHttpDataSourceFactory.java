package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

/**
 * Stand-in for ExoPlayer 2.11's OkHttp extension {@code OkHttpDataSourceFactory} (ExoPlayer is
 * not served here): its sources make real requests with the given OkHttp call factory.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final Call.Factory callFactory;
    private final String userAgent;

    /** The listener is kept and not told: the stand-in reports no transfers. */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        // The factory's default request properties are not passed on, unlike ExoPlayer's
        // BaseFactory, which applies them to each source.
        return new OkHttpDataSource(callFactory, userAgent);
    }
}
