/*
 * Adds guide and authorisation fields to the base channel: a description, requestor and resource
 * ids, and the resolve-locally flag that MediaDialogs.createLiveMedia reads. It also holds the
 * episode on now and the upcoming ones. Unknown JSON fields are skipped.
 */
package com.obtera.milefen.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A live channel with its guide data: the episode on now and the ones that follow.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirecTvChannelVideo extends Video {

    private String description;
    private String requestorId;
    private String resourceId;
    private boolean resolveLocally;
    /**
     * Null when nothing is on; createLiveMedia then leaves the subtitle null.
     */
    private Episode currentEpisode;
    private List<Episode> upcomingEpisodes = new ArrayList<>();

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRequestorId() {
        return this.requestorId;
    }

    public void setRequestorId(String requestorId) {
        this.requestorId = requestorId;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public boolean isResolveLocally() {
        return this.resolveLocally;
    }

    public void setResolveLocally(boolean resolveLocally) {
        this.resolveLocally = resolveLocally;
    }

    public Episode getCurrentEpisode() {
        return this.currentEpisode;
    }

    public void setCurrentEpisode(Episode currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public List<Episode> getUpcomingEpisodes() {
        // Returns the stored list itself, so changes a caller makes alter this channel's list.
        return this.upcomingEpisodes;
    }

    public void setUpcomingEpisodes(List<Episode> upcomingEpisodes) {
        // Null becomes an empty list, so together with the field's initializer the getter never
        // returns null.
        this.upcomingEpisodes = upcomingEpisodes == null ? new ArrayList<Episode>() : upcomingEpisodes;
    }
}
