/*
 * Stores one series recording for a user. It holds the channel, the series program it follows, a
 * title and image, whether only new episodes apply, and an optional limit on kept episodes. The
 * class is Serializable and contains no logic beyond accessors.
 */
package com.obtera.milefen.common.model;

import java.io.Serializable;

public class SeriesRecording implements Serializable {
    private String channelId;
    private String id;
    /**
     * A boxed Integer, so null, meaning no limit was set, stays distinct from 0; a caller that
     * unboxes it must check for null first.
     */
    private Integer maxEpisodesToKeep;
    /**
     * A primitive that defaults to false when never set.
     */
    private boolean newEpisodesOnly;
    private String primaryImageUrl;
    private String seriesProgramId;
    private String title;
    private String userId;

    public String getChannelId() {
        return this.channelId;
    }

    public String getId() {
        return this.id;
    }

    public Integer getMaxEpisodesToKeep() {
        return this.maxEpisodesToKeep;
    }

    public String getPrimaryImageUrl() {
        return this.primaryImageUrl;
    }

    public String getSeriesProgramId() {
        return this.seriesProgramId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isNewEpisodesOnly() {
        return this.newEpisodesOnly;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxEpisodesToKeep(Integer maxEpisodesToKeep) {
        this.maxEpisodesToKeep = maxEpisodesToKeep;
    }

    public void setNewEpisodesOnly(boolean newEpisodesOnly) {
        this.newEpisodesOnly = newEpisodesOnly;
    }

    public void setPrimaryImageUrl(String primaryImageUrl) {
        this.primaryImageUrl = primaryImageUrl;
    }

    public void setSeriesProgramId(String seriesProgramId) {
        this.seriesProgramId = seriesProgramId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
