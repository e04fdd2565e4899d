/*
 * Holds the DRM scheme, licence URL, key request properties and multi-session flag of a stream,
 * all read-only here; unknown JSON fields are skipped.
 */
package com.obtera.milefen.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * How to get the licence for a protected stream. It travels in a Bundle, so it is Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DRMInfo implements Serializable {

    private String drmScheme;
    private String drmLicenseUrl;
    /**
     * Null when absent. Serialising the object also needs the map's own class to be serializable.
     */
    private Map<String, String> drmKeyRequestProperties;
    private boolean drmMultiSession;

    public String getDrmScheme() {
        return this.drmScheme;
    }

    public String getDrmLicenseUrl() {
        return this.drmLicenseUrl;
    }

    public Map<String, String> getDrmKeyRequestProperties() {
        return this.drmKeyRequestProperties;
    }

    public boolean isDrmMultiSession() {
        return this.drmMultiSession;
    }
}
