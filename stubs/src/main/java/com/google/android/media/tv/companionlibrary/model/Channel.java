/*
 * Stand-in for the Android TV companion library's
 * com.google.android.media.tv.companionlibrary.model.Channel: a channel an EpgSyncJobService
 * lists. Only the members the app uses.
 */
package com.google.android.media.tv.companionlibrary.model;

public final class Channel {
    private int originalNetworkId;

    private Channel() {
    }

    public int getOriginalNetworkId() {
        return originalNetworkId;
    }

    public static final class Builder {
        private final Channel channel = new Channel();

        public Builder setOriginalNetworkId(int originalNetworkId) {
            channel.originalNetworkId = originalNetworkId;
            return this;
        }

        public Channel build() {
            Channel built = new Channel();
            built.originalNetworkId = channel.originalNetworkId;
            return built;
        }
    }
}
