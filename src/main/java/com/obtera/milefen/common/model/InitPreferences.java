/*
 * A read-only holder of three start-up settings. With nothing set, showGuide is false and the
 * channel id and message are null.
 */
package com.obtera.milefen.common.model;

/**
 * What the TV does on start: the channel to tune first, whether to open the guide, and a
 * welcome message.
 */
public class InitPreferences {

    private String firstChannelId;
    private boolean showGuide;
    private String welcomeToastMessage;

    public String getFirstChannelId() {
        return this.firstChannelId;
    }

    public boolean isShowGuide() {
        return this.showGuide;
    }

    public String getWelcomeToastMessage() {
        return this.welcomeToastMessage;
    }
}
