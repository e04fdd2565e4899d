package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for ExoPlayer 2.11's OkHttp extension {@code OkHttpDataSource} (ExoPlayer is not served
 * here): a GET, or a POST when the data spec has a body, with the set headers and user agent; a
 * failure or an answer other than 2xx is an {@link HttpDataSource.HttpDataSourceException}.
 */
public class OkHttpDataSource implements HttpDataSource {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final Map<String, String> requestProperties = new HashMap<>();
    private Response response;
    private InputStream responseStream;

    public OkHttpDataSource(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        // Unlike ExoPlayer's source, dataSpec.position and dataSpec.length are ignored: no Range
        // header is sent, and nothing is skipped.
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            request.header(property.getKey(), property.getValue());
        }
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if ((dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) == 0) {
            request.header("Accept-Encoding", "identity");
        }
        if (dataSpec.httpBody != null) {
            request.post(RequestBody.create(null, dataSpec.httpBody));
        }
        try {
            response = callFactory.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec);
        }
        if (!response.isSuccessful()) {
            int code = response.code();
            closeQuietly();
            throw new InvalidResponseCodeException(code, dataSpec);
        }
        responseStream = response.body().byteStream();
        // This is the whole body's length and read never stops at dataSpec.length, whereas
        // ExoPlayer's source gives the bytes left past the requested position.
        long length = response.body().contentLength();
        return length >= 0 ? length : C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        int read = responseStream.read(buffer, offset, readLength);
        return read == -1 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public void close() {
        closeQuietly();
    }

    private void closeQuietly() {
        if (response != null) {
            response.close();
        }
        responseStream = null;
    }
}
