/*
 * Stand-in for the programme-guide library's tv.guide.Program: the guide's entry for a channel
 * and the programme on it, as ChannelEventListener.onProgramSelected hands it over.
 */
package tv.guide;

import tv.data.Channel;

public class Program {
    public final Channel channel;
    /** Null when the channel has no programme now. */
    public final tv.data.Program program;

    public Program(Channel channel, tv.data.Program program) {
        this.channel = channel;
        this.program = program;
    }
}
