/*
 * A plain bean of settable fields that describes one stream for the receiver: its URL, identity,
 * channel id, stream type and the allowsCORS flag. Nothing here writes JSON itself; each field has
 * a getter and setter pair.
 */
package com.obtera.milefen.common.model;

/**
 * The custom data sent on to the Cast receiver with a stream, written as JSON.
 */
public class CustomData {

    /**
     * Primitive, so false until set.
     */
    private boolean allowsCORS;
    private String url;
    private String identity;
    private String channelId;
    private String streamType;

    public boolean isAllowsCORS() {
        return this.allowsCORS;
    }

    public void setAllowsCORS(boolean allowsCORS) {
        this.allowsCORS = allowsCORS;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdentity() {
        return this.identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getStreamType() {
        return this.streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }
}
