/*
 * Carries what a player needs to start a stream: the URL, whether credentials are sent, and
 * optionally a cookie, custom data, DRM details and a VMAP URL. Jackson maps it to and from JSON.
 */
package com.obtera.milefen.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Unknown incoming keys are ignored. The class-level NON_NULL rule omits every null field when
 * writing, including drmInfo and vmapUrl, which have no per-property annotation and so take their
 * JSON names from their getters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value =  JsonInclude.Include.NON_NULL)
public class PlaybackResponse {

    private String cookie;
    private String customData;
    private DRMInfo drmInfo;
    private String vmapUrl;
    private String url;
    /**
     * A primitive, so it defaults to false and is always written, never omitted as null.
     */
    private boolean withCredentials;

    /**
     * Lets Jackson create an instance before it calls the setters.
     */
    public PlaybackResponse(){

    }

    /**
     * Sets only url and withCredentials; cookie, customData, drmInfo and vmapUrl stay null and so
     * are left out of the written JSON.
     */
    public PlaybackResponse(String url ,boolean withCredentials){
        this.url=url;
        this.withCredentials=withCredentials;
    }

    @JsonProperty("cookie")
    public String getCookie() {
        return this.cookie;
    }

    @JsonProperty("customData")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public String getCustomData() {
        return this.customData;
    }

    public DRMInfo getDrmInfo() {
        return this.drmInfo;
    }

    @JsonProperty("url")
    public String getUrl() {
        return this.url;
    }

    public String getVmapUrl() {
        return this.vmapUrl;
    }

    @JsonProperty("withCredentials")
    public boolean isWithCredentials() {
        return this.withCredentials;
    }

    @JsonSetter("cookie")
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    @JsonSetter("customData")
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setDrmInfo(DRMInfo drmInfo) {
        this.drmInfo = drmInfo;
    }

    @JsonSetter("url")
    public void setUrl(String url) {
        this.url = url;
    }

    public void setVmapUrl(String vmapUrl) {
        this.vmapUrl = vmapUrl;
    }

    @JsonSetter("withCredentials")
    public void setWithCredentials(boolean withCredentials) {
        this.withCredentials = withCredentials;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PlaybackResponse [url=");
        builder.append(this.url);
        builder.append(", withCredentials=");
        builder.append(this.withCredentials);
        builder.append(", cookie=");
        builder.append(this.cookie);
        builder.append(", drmInfo=");
        builder.append(this.drmInfo);
        builder.append("]");
        return builder.toString();
    }
}
