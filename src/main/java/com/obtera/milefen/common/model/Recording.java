/*
 * Describes one recording on a channel: its status, start time, actual duration, keep flag and
 * watched position. Equality and hashing use only id, watchedPosition and status. Two copies of
 * the same recording therefore stop being equal once either is watched further or changes state.
 */
package com.obtera.milefen.common.model;

import java.io.Serializable;

public class Recording implements Serializable {
    public enum Status {
        SCHEDULED,
        QUEUED,
        RECORDING,
        RECORDED,
        FAILED;
    }

    private long actualDurationSeconds;
    private String channelDisplayName;
    private String channelId;
    private Episode episode;
    private String id;
    private boolean keep;
    private String seriesId;
    private long startTimestamp;
    /**
     * New instances start as SCHEDULED, so status is never null unless setStatus(null) is called.
     */
    private Status status = Status.SCHEDULED;
    private long watchedPosition;

    /**
     * Compares the position first, then the id, then the status; keep, channel, episode and
     * timestamps are ignored. The id of this object must be set, because it is dereferenced
     * directly.
     */
    public boolean equals(Object o) {
        boolean equal = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Recording recording = (Recording) o;
        if (this.watchedPosition != recording.watchedPosition) {
            return false;
        }
        if (!this.id.equals(recording.id)) {
            return false;
        }
        if (this.status != recording.status) {
            equal = false;
        }
        return equal;
    }

    public long getActualDurationSeconds() {
        return this.actualDurationSeconds;
    }

    public String getChannelDisplayName() {
        return this.channelDisplayName;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public Episode getEpisode() {
        return this.episode;
    }

    public String getId() {
        return this.id;
    }

    public String getSeriesId() {
        return this.seriesId;
    }

    public long getStartTimestamp() {
        return this.startTimestamp;
    }

    public Status getStatus() {
        return this.status;
    }

    public long getWatchedPosition() {
        return this.watchedPosition;
    }

    public int hashCode() {
        // Combines the same three fields as equals, using the multiplier 31. The long position is
        // folded to an int by XOR of its high and low halves: a position of 90 contributes 90, and
        // 2^32 + 5 contributes 1 ^ 5 = 4.
        return (((this.id.hashCode() * 31) + ((int) (this.watchedPosition ^ (this.watchedPosition >>> 32)))) * 31) + this.status.hashCode();
    }

    public boolean isKeep() {
        return this.keep;
    }

    public void setActualDurationSeconds(long actualDurationSeconds) {
        this.actualDurationSeconds = actualDurationSeconds;
    }

    public void setChannelDisplayName(String channelDisplayName) {
        this.channelDisplayName = channelDisplayName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKeep(boolean keep) {
        this.keep = keep;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setWatchedPosition(long watchedPosition) {
        this.watchedPosition = watchedPosition;
    }
}
