/*
 * Holds a set of resolution settings keyed by channel id: a parser id, a method, params, resolve
 * and base URLs, headers, a JSON key and a credentials flag. Every field is a plain string except
 * the header map and the flag. No value is validated or derived; each comes back out exactly as it
 * was stored.
 */
package com.obtera.milefen.common.model;

import java.util.Map;

public class ResolutionInfo {

    private String channelId;
    private String parserId;
    private String method;
    private String params;
    private String resolveUrl;
    private String baseUrl;
    /**
     * Stored by reference and null until set, so a caller that changes the map after setHeaders
     * also changes this object's headers.
     */
    private Map<String, String> headers;
    private String jsonKey;
    /**
     * Starts as false, so an instance whose setter is never called reports no credentials.
     */
    private boolean withCredentials = false;

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public String getJsonKey() {
        return this.jsonKey;
    }

    public String getMethod() {
        return this.method;
    }

    public String getParams() {
        return this.params;
    }

    public String getParserId() {
        return this.parserId;
    }

    public String getResolveUrl() {
        return this.resolveUrl;
    }

    public boolean isWithCredentials() {
        return this.withCredentials;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setJsonKey(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setParserId(String parserId) {
        this.parserId = parserId;
    }

    public void setResolveUrl(String resolveUrl) {
        this.resolveUrl = resolveUrl;
    }

    public void setWithCredentials(boolean withCredentials) {
        this.withCredentials = withCredentials;
    }

    /**
     * Prints every field, with headers rendered by the map's own toString, such as {a=b}; header
     * values are therefore written out in full.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ResolutionInfo [channelId=");
        builder.append(this.channelId);
        builder.append(", parserId=");
        builder.append(this.parserId);
        builder.append(", method=");
        builder.append(this.method);
        builder.append(", params=");
        builder.append(this.params);
        builder.append(", resolveUrl=");
        builder.append(this.resolveUrl);
        builder.append(", baseUrl=");
        builder.append(this.baseUrl);
        builder.append(", headers=");
        builder.append(this.headers);
        builder.append(", jsonKey=");
        builder.append(this.jsonKey);
        builder.append(", withCredentials=");
        builder.append(this.withCredentials);
        builder.append("]");
        return builder.toString();
    }
}
