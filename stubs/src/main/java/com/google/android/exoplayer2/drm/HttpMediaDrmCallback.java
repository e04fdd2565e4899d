package com.google.android.exoplayer2.drm;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.11's {@code HttpMediaDrmCallback} (ExoPlayer is not served here): posts
 * key and provisioning requests over HTTP with the data sources of the given factory.
 */
public final class HttpMediaDrmCallback implements MediaDrmCallback {
    private final String defaultLicenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Sets a header sent with each key request; neither may be null. */
    public void setKeyRequestProperty(String name, String value) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(value);
        synchronized (keyRequestProperties) {
            keyRequestProperties.put(name, value);
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return post(url, new byte[0], new HashMap<String, String>());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        // Unlike ExoPlayer's callback, this one adds no Content-Type chosen by scheme (text/xml
        // for PlayReady, application/json for ClearKey), so only headers set through
        // setKeyRequestProperty are sent.
        String url = TextUtils.isEmpty(request.getLicenseServerUrl()) ? defaultLicenseUrl : request.getLicenseServerUrl();
        Map<String, String> headers;
        synchronized (keyRequestProperties) {
            headers = new HashMap<>(keyRequestProperties);
        }
        return post(url, request.getData(), headers);
    }

    /**
     * ExoPlayer's version retries a 307 or 308 answer by hand up to five times, while this one
     * makes a single request.
     */
    private byte[] post(String url, byte[] body, Map<String, String> headers) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            dataSource.setRequestProperty(header.getKey(), header.getValue());
        }
        DataSourceInputStream inputStream =
                new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(url), body, 0, 0, -1, null, 0));
        try {
            return Util.toByteArray(inputStream);
        } finally {
            inputStream.close();
        }
    }
}
