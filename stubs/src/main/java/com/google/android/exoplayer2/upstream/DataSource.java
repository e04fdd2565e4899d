package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.11's {@code DataSource} (ExoPlayer is not served here). */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the source and returns the length to read, or {@code C.LENGTH_UNSET}. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or {@code C.RESULT_END_OF_INPUT}. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** The URI read from once opened (after redirects), else null. */
    Uri getUri();

    void close() throws IOException;
}
