/*
 * Tunes the channel picked in the guide on the TV activity.
 */
package app.client.core.tv.guide;

import com.milefen.android.androidtv.AndroidTVActivity;

import app.guide.TvDataStore;
import tv.data.Channel;
import tv.guide.ChannelTuner;

/**
 * The guide's channel tuner: holds the channel now tuned (currentChannelInfo, set by
 * AndroidTVActivity.tuneChannel) and tunes the channel the user picks in the guide. The guide's
 * channel ids are channel numbers (LiveChannelProvider).
 */
public class ChannelState extends ChannelTuner {
    public final AndroidTVActivity activity;

    public ChannelState(AndroidTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void moveToChannel(Channel channel) {
        // The guide channel's id is passed both as the channel id and as the number that
        // TvDataStore looks the channel up by.
        activity.tuneChannel(channel.id, TvDataStore.getChannelByNumber(channel.id));
    }
}
