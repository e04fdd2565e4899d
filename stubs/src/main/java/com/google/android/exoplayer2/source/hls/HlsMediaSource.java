package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's {@code HlsMediaSource} (ExoPlayer is not served here). Loading
 * fetches the playlist through the data source (and, for a master playlist, its first variant).
 * The duration is the sum of the {@code #EXTINF} segment durations when the playlist has
 * {@code #EXT-X-ENDLIST}, and {@link C#TIME_UNSET} for a live playlist.
 */
public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long loadDurationMs() throws IOException {
        String[] lines = load(uri);
        for (int i = 0; i < lines.length - 1; i++) {
            // Only the first variant is fetched, resolved against the master's URI: v1/p.m3u8
            // under /a/master.m3u8 becomes /a/v1/p.m3u8.
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                String variant = lines[i + 1].trim();
                lines = load(Uri.parse(java.net.URI.create(uri.toString()).resolve(variant).toString()));
                break;
            }
        }
        boolean ended = false;
        double seconds = 0;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                // "#EXTINF:9.009,title" adds 9.009, so with a 4.5 s segment and #EXT-X-ENDLIST the
                // result is 13509 ms; a bad number throws NumberFormatException, not IOException.
                seconds += Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
            }
        }
        return ended ? (long) (seconds * 1000) : C.TIME_UNSET;
    }

    private String[] load(Uri playlistUri) throws IOException {
        DataSourceInputStream inputStream =
                new DataSourceInputStream(dataSourceFactory.createDataSource(), new DataSpec(playlistUri));
        String playlist;
        try {
            playlist = new String(Util.toByteArray(inputStream), "UTF-8");
        } finally {
            inputStream.close();
        }
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + playlistUri);
        }
        return playlist.split("\r?\n");
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** Kept and not used: nothing is decrypted. */
        public Factory setDrmSessionManager(DrmSessionManager<?> drmSessionManager) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
