/*
 * Describes one provider for the picker: id, display name, logo and login URL, the associated flag
 * and a channel id. The id, login URL and channel id can be set after reading; the rest are
 * read-only. Unknown JSON fields are skipped, and the class is Serializable.
 */
package com.obtera.milefen.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A TV provider (MVPD) the user can sign in to. associated is true when the user already has a
 * session with it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Mvpd implements Serializable {

    private String id;
    private String displayName;
    private String logoUrl;
    private String loginUrl;
    /**
     * Primitive, so false when the data leaves it out.
     */
    private boolean associated;
    private String channelId;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public String getLoginUrl() {
        return this.loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public boolean isAssociated() {
        return this.associated;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
