package com.google.android.exoplayer2.drm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for ExoPlayer 2.11's {@code DrmInitData} (ExoPlayer is not served here). */
public final class DrmInitData {
    private final List<SchemeData> schemeDatas;

    /**
     * Unlike ExoPlayer's DrmInitData, this stub gives no way to read the scheme datas back.
     */
    public DrmInitData(List<SchemeData> schemeDatas) {
        this.schemeDatas = new ArrayList<>(schemeDatas);
    }

    public static final class SchemeData {
        public final UUID uuid;
        public final String mimeType;
        /** The initialization data (a PSSH box), or null when it is not known. */
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }
    }
}
