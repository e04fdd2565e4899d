package app.media.metadata;

import android.os.Bundle;

import com.obtera.milefen.common.model.DRMInfo;

/**
 * Plain holder for playback details. Only some fields go into toBundle, so values such as
 * duration, year, episodeTitle or startTimestamp are not carried across.
 */
public class MediaMetadata {

    public String title;
    public String customData;
    public String subtitle;
    public String movieUrls;
    public String description;
    public String studio;
    public String thumbnailUrl;
    public String posterUrl;
    public String contentId;
    public String id;
    public String cookie;
    public String vmapUrl;
    public int duration;
    public String year;
    public int progressPercent;
    public String rating;
    /** 0 for a recording, 1 for VOD, null for live TV. */
    public Integer contentKind;
    public String runtime;
    public boolean playable;
    public boolean live;
    /** Set for media that must not be rewound; the TV's D-pad left then does not seek back. */
    public boolean rewindDisabled;

    public boolean watched;
    public String episodeTitle;
    public Long startTimestamp;
    public DRMInfo drmInfo;

    public long startTime;
    public boolean localAuthorize;

    public int seasonNumber;
    public int episodeNumber;

    /**
     * Keys are fixed strings that must match whatever reads the bundle. Content type is always
     * "video/mp4", whatever movieUrls holds.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("customData", customData);
        bundle.putString("cookie", cookie);
        bundle.putString("id", id);
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        bundle.putString("movie-urls", movieUrls);
        bundle.putString("studio", studio);
        bundle.putString("thumbnailUrl", thumbnailUrl);
        // content-type value
        bundle.putString("content-type", "video/mp4");
        bundle.putBoolean("localAuthorize", localAuthorize);
        // live
        bundle.putBoolean("live", live);
        // DRM Info
        bundle.putSerializable("drm-info", drmInfo);
        return bundle;
    }


}
