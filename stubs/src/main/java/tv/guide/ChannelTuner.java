/*
 * Stand-in for the programme-guide library's channel tuner: what the guide hands a picked channel
 * to, and where it reads the channel now tuned. The app's ChannelState extends it.
 */
package tv.guide;

import tv.data.Channel;

public abstract class ChannelTuner {
    /** The channel now tuned, or null. */
    public Channel currentChannelInfo;

    /** Tunes the channel the user picked in the guide. */
    public abstract void moveToChannel(Channel channel);
}
