/*
 * Carries one report of a watch position: the content id and type, the user, the position reached
 * and the content length.
 */
package com.obtera.milefen.common.model;

public class TimeWatchedReport {

    /**
     * Both this field and position are boxed Longs, so either may be null. Code that unboxes them,
     * for example to divide position by contentLength, must first check for null and for a length
     * of zero.
     */
    private Long contentLength;
    private String id;
    private Long position;
    private String type;
    private String userId;

    public Long getContentLength() {
        return this.contentLength;
    }

    public String getId() {
        return this.id;
    }

    public Long getPosition() {
        return this.position;
    }

    public String getType() {
        return this.type;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lists the fields in the order type, id, userId, position, contentLength, and prints null
     * fields as null.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TimeWatchedReport [type=");
        builder.append(this.type);
        builder.append(", id=");
        builder.append(this.id);
        builder.append(", userId=");
        builder.append(this.userId);
        builder.append(", position=");
        builder.append(this.position);
        builder.append(", contentLength=");
        builder.append(this.contentLength);
        builder.append("]");
        return builder.toString();
    }
}
