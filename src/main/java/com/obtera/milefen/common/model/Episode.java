/*
 * Models one airing with its titles, numbers, image and air time, and orders airings by when they
 * start. getStartTimestamp turns the air-time string into epoch milliseconds, and compareTo builds
 * on it. Sorting therefore depends on that parse succeeding.
 */
package com.obtera.milefen.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One airing of a programme. Episodes sort by start time, then by programme id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Episode implements Serializable, Comparable<Episode> {

    private String programID;
    private String title;
    private String episodeTitle;
    private String description;
    /** ISO time, yyyy-MM-dd'T'HH:mm:ss.SSSZ. */
    private String airTime;
    /** Minutes. */
    private int duration;
    private int seasonNumber;
    private int episodeNumber;
    private String primaryImageUrl;

    public Episode() {
    }

    /**
     * Copies all nine fields. They are strings and ints, so the copy shares nothing that can be
     * changed through the original.
     */
    public Episode(Episode other) {
        this.programID = other.programID;
        this.title = other.title;
        this.episodeTitle = other.episodeTitle;
        this.description = other.description;
        this.airTime = other.airTime;
        this.duration = other.duration;
        this.seasonNumber = other.seasonNumber;
        this.episodeNumber = other.episodeNumber;
        this.primaryImageUrl = other.primaryImageUrl;
    }

    /**
     * The start in epoch milliseconds, or null when the episode has no parsable air time.
     */
    public static Long getStartTimestamp(Episode episode) {
        if (episode == null || episode.airTime == null) {
            return null;
        }
        // The first pattern reads a numeric offset such as +0200. The second takes a trailing
        // letter Z as UTC, through the time zone set on the parser.
        for (String format : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"}) {
            try {
                // A new parser is made for each attempt, since SimpleDateFormat keeps state while
                // parsing and is not safe to share between threads.
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                return parser.parse(episode.airTime).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        // Reached when both patterns fail, with the same result as a missing air time.
        return null;
    }

    @Override
    public int compareTo(Episode other) {
        // Both air times are parsed again on every comparison.
        Long start = getStartTimestamp(this);
        Long otherStart = getStartTimestamp(other);
        // A missing or unparsable start counts as 0, so such episodes sort before every episode
        // that starts after the epoch.
        int order = Long.compare(start == null ? 0 : start, otherStart == null ? 0 : otherStart);
        if (order != 0) {
            return order;
        }
        // String.valueOf turns a null id into the text null, so ties never throw. For example, two
        // episodes at the same start with ids A and B sort A first.
        return String.valueOf(programID).compareTo(String.valueOf(other.programID));
    }

    public String getProgramID() {
        return this.programID;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEpisodeTitle() {
        return this.episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAirTime() {
        return this.airTime;
    }

    public void setAirTime(String airTime) {
        this.airTime = airTime;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSeasonNumber() {
        return this.seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getEpisodeNumber() {
        return this.episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getPrimaryImageUrl() {
        return this.primaryImageUrl;
    }

    public void setPrimaryImageUrl(String primaryImageUrl) {
        this.primaryImageUrl = primaryImageUrl;
    }
}
