package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2.11's {@code DashUtil} (ExoPlayer is not served here). The MPD is read
 * with a few patterns, not a full parser: {@code type}, {@code mediaPresentationDuration}, the
 * {@code Period}s and their {@code ContentProtection} elements ({@code urn:uuid:} scheme and
 * {@code cenc:pssh} data). Initialization segments are not loaded: a period's DRM data is what its
 * manifest says.
 */
public final class DashUtil {
    private static final Pattern MPD_TYPE = Pattern.compile("<MPD[^>]*\\stype=\"([^\"]*)\"");
    private static final Pattern MPD_DURATION =
            Pattern.compile("<MPD[^>]*\\smediaPresentationDuration=\"([^\"]*)\"");
    private static final Pattern ISO_DURATION = Pattern.compile(
            "P(?:(\\d+(?:\\.\\d+)?)D)?(?:T(?:(\\d+(?:\\.\\d+)?)H)?(?:(\\d+(?:\\.\\d+)?)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");
    private static final Pattern CONTENT_PROTECTION = Pattern.compile(
            "<ContentProtection[^>]*schemeIdUri=\"urn:uuid:([0-9a-fA-F-]{36})\"[^>]*?(?:/>|>(.*?)</ContentProtection>)",
            Pattern.DOTALL);
    private static final Pattern PSSH = Pattern.compile("<(?:\\w+:)?pssh>\\s*([^<]*?)\\s*<", Pattern.DOTALL);

    private DashUtil() {
    }

    public static DashManifest loadManifest(DataSource dataSource, Uri uri) throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, new DataSpec(uri));
        String mpd;
        try {
            mpd = new String(Util.toByteArray(inputStream), "UTF-8");
        } finally {
            inputStream.close();
        }
        if (!mpd.contains("<MPD")) {
            throw new IOException("Not a DASH manifest: " + uri);
        }
        Matcher type = MPD_TYPE.matcher(mpd);
        boolean dynamic = type.find() && "dynamic".equals(type.group(1));
        long durationMs = C.TIME_UNSET;
        Matcher duration = MPD_DURATION.matcher(mpd);
        // The mediaPresentationDuration of a dynamic manifest is dropped, whereas ExoPlayer's
        // parser keeps it.
        if (!dynamic && duration.find()) {
            durationMs = parseDurationMs(duration.group(1));
        }
        List<Period> periods = new ArrayList<>();
        // Piece 0 is the text before the first Period, so a manifest with two Period elements
        // yields two periods, and one with none yields an empty list, where ExoPlayer's parser
        // throws.
        String[] periodTexts = mpd.split("<Period[\\s>]");
        for (int i = 1; i < periodTexts.length; i++) {
            periods.add(new Period(parseDrmInitData(periodTexts[i])));
        }
        return new DashManifest(durationMs, dynamic, periods);
    }

    /** Returns the DRM data that the period's manifest gives, or null when it has none. */
    public static DrmInitData loadDrmInitData(DataSource dataSource, Period period) throws IOException {
        return period.drmInitData;
    }

    private static DrmInitData parseDrmInitData(String periodText) {
        List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
        Matcher protection = CONTENT_PROTECTION.matcher(periodText);
        while (protection.find()) {
            byte[] data = null;
            if (protection.group(2) != null) {
                Matcher pssh = PSSH.matcher(protection.group(2));
                if (pssh.find()) {
                    data = Base64.decode(pssh.group(1), Base64.DEFAULT);
                }
            }
            schemeDatas.add(new DrmInitData.SchemeData(UUID.fromString(protection.group(1)), "video/mp4", data));
        }
        return schemeDatas.isEmpty() ? null : new DrmInitData(schemeDatas);
    }

    /**
     * PT1H2M3.5S gives 3600 + 120 + 3.5 = 3723.5 s, which is 3723500 ms; years, months or a minus
     * sign fail to match and give TIME_UNSET, unlike ExoPlayer's parseXsDuration.
     */
    private static long parseDurationMs(String isoDuration) {
        Matcher m = ISO_DURATION.matcher(isoDuration.trim());
        if (!m.matches()) {
            return C.TIME_UNSET;
        }
        double seconds = 0;
        double[] unitSeconds = {86400, 3600, 60, 1};
        for (int i = 0; i < unitSeconds.length; i++) {
            if (m.group(i + 1) != null) {
                seconds += Double.parseDouble(m.group(i + 1)) * unitSeconds[i];
            }
        }
        return (long) (seconds * 1000);
    }
}
