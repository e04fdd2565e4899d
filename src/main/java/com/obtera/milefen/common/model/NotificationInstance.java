/*
 * Models a notification as a bean mapped by Jackson: a title, a body, an optional image, one
 * primary action and a list of button actions. Each action has a caption, a type, and optional
 * channel, recording and URL fields. The annotations fix each JSON key to the same name for both
 * reading and writing, so renaming a Java property leaves the wire format unchanged.
 */
package com.obtera.milefen.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * Incoming JSON keys that match no setter are dropped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationInstance {

    private String body;
    /**
     * Buttons and primaryAction share the Action type, and nothing links them, so the primary
     * action may or may not also appear among the buttons.
     */
    private List<Action> buttons ;
    private String imageUrl;
    private Action primaryAction;
    private String title;

    /**
     * NON_NULL on each getter leaves a key out of the written JSON when its field is null; a
     * notification with no image, for example, produces no imageUrl key.
     */
    @JsonProperty("body")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public String getBody() {
        return this.body;
    }

    @JsonProperty("buttons")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public List<Action> getButtons() {
        return this.buttons;
    }

    @JsonProperty("imageUrl")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public String getImageUrl() {
        return this.imageUrl;
    }

    @JsonProperty("primaryAction")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public Action getPrimaryAction() {
        return this.primaryAction;
    }

    @JsonProperty("title")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public String getTitle() {
        return this.title;
    }

    @JsonSetter("body")
    public void setBody(String body) {
        this.body = body;
    }

    @JsonSetter("buttons")
    public void setButtons(List<Action> buttons) {
        this.buttons = buttons;
    }

    @JsonSetter("imageUrl")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonSetter("primaryAction")
    public void setPrimaryAction(Action primaryAction) {
        this.primaryAction = primaryAction;
    }

    @JsonSetter("title")
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The same per-getter NON_NULL rule applies here, so only the fields that are set appear in an
     * action's JSON.
     */
    public static class Action {

        public enum Type {
            WATCH_RECORDING,
            WATCH_CHANNEL,
            LAUNCH_URL,
            VIEW_DVR,
            VIEW_LIVETV,
        }

        private String caption;
        private Video channel;
        private Recording recording;
        /**
         * Stored as a plain string rather than the Type enum, so any text from JSON is accepted
         * and written back unchanged; comparing it with a Type constant needs that constant's
         * name().
         */
        private String type;
        private String url;

        @JsonProperty("caption")
        @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
        public String getCaption() {
            return this.caption;
        }

        @JsonProperty("channel")
        @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
        public Video getChannel() {
            return this.channel;
        }

        @JsonProperty("recording")
        @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
        public Recording getRecording() {
            return this.recording;
        }

        @JsonProperty("type")
        @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
        public String getType() {
            return this.type;
        }

        @JsonProperty("url")
        @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
        public String getUrl() {
            return this.url;
        }

        @JsonSetter("caption")
        public void setCaption(String caption) {
            this.caption = caption;
        }

        @JsonSetter("channel")
        public void setChannel(Video channel) {
            this.channel = channel;
        }

        @JsonSetter("recording")
        public void setRecording(Recording recording) {
            this.recording = recording;
        }

        @JsonSetter("type")
        public void setType(String type) {
            this.type = type;
        }

        @JsonSetter("url")
        public void setUrl(String url) {
            this.url = url;
        }
    }
}
