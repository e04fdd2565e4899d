package com.facebook.login;

import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.PlaybackResponse;

import app.media.metadata.MediaMetadata;

/**
 * The app's own media and DVR dialog helpers, kept under the name a shrinker gave them.
 */
public class x {

    /**
     * The live media of a channel whose playback was authorised: the channel's id, title and
     * picture, the programme now on as subtitle, and the stream, cookie, DRM and cast data of the
     * response (its VMAP URL is the ad tag, kept in description).
     */
    public static MediaMetadata o(DirecTvChannelVideo channel, PlaybackResponse response) {
        MediaMetadata metadata = new MediaMetadata();
        Episode current = channel.getCurrentEpisode();
        metadata.id = channel.getId();
        metadata.title = channel.getTitle();
        metadata.subtitle = current != null ? current.getTitle() : null;
        metadata.seriesName = channel.getDescription();
        metadata.thumbnailUrl = channel.getThumb();
        metadata.contentId = channel.getId();
        metadata.live = true;
        metadata.localAuthorize = channel.isResolveLocally();
        metadata.movieUrls = response.getUrl();
        metadata.customData = response.getCustomData();
        metadata.cookie = response.getCookie();
        metadata.drmInfo = response.getDrmInfo();
        metadata.description = response.getVmapUrl();
        return metadata;
    }
}
