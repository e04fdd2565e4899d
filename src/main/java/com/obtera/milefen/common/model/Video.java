/*
 * Base channel fields shared with DirecTvChannelVideo: id, title, thumbnail and display number,
 * each with a getter and setter. createLiveMedia uses the id as both the metadata id and the
 * content id, and the thumb as the thumbnail URL.
 */
package com.obtera.milefen.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A channel as the backend lists it. displayNum may be null; callers then fall back to the
 * channel number.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Video implements Serializable {

    private String id;
    private String title;
    private String thumb;
    /**
     * Kept as text, not parsed as a number.
     */
    private String displayNum;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDisplayNum() {
        return this.displayNum;
    }

    public void setDisplayNum(String displayNum) {
        this.displayNum = displayNum;
    }
}
