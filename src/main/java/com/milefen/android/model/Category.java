/*
 * Jackson-bound model of a named group of channel videos, where the JSON keys "name" and "videos"
 * map onto its two fields.
 */
package com.milefen.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obtera.milefen.common.model.DirecTvChannelVideo;

import java.util.List;

public class Category {
    private String name;
    private List<DirecTvChannelVideo> videos;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("videos")
    public List<DirecTvChannelVideo> getVideos() {
        return videos;
    }

    @JsonSetter("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonSetter("videos")
    public void setVideos(List<DirecTvChannelVideo> videos) {
        this.videos = videos;
    }
    
    /**
     * Jackson uses this no-argument constructor, then fills the fields through the setters.
     */
    public Category() {
    }
    /**
     * Keeps the given list reference as is, without copying it.
     */
    public Category(String name, List<DirecTvChannelVideo> videos) {
        this.name = name;
        this.videos = videos;
    }
}
