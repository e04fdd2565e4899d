package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

/** Stand-in for ExoPlayer 2.11's {@code DataSpec} (ExoPlayer is not served here). */
public final class DataSpec {
    /** The server may answer gzip-encoded. */
    public static final int FLAG_ALLOW_GZIP = 1;

    public final Uri uri;
    /** The body of a POST, or null for a GET. */
    public final byte[] httpBody;
    public final long absoluteStreamPosition;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri) {
        this(uri, null, 0, 0, C.LENGTH_UNSET, null, 0);
    }

    public DataSpec(Uri uri, byte[] httpBody, long absoluteStreamPosition, long position, long length,
                    String key, int flags) {
        // Nothing is checked here; ExoPlayer's constructor rejects negative positions and a length
        // neither positive nor unset.
        this.uri = uri;
        this.httpBody = httpBody;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }
}
