/*
 * Stand-in for the programme-guide library's app.tv.guide.ui.GuideConfig: the data sources a
 * ChannelGuide shows, namely the channels of a ChannelRepository and their programmes from a
 * ProgramManager.
 */
package app.tv.guide.ui;

import tv.data.ChannelRepository;
import tv.data.ProgramManager;

public class GuideConfig {
    public final ChannelRepository channelRepository;
    public final ProgramManager programManager;

    /** The first, fourth and fifth arguments are not used by this plain guide; the app passes null. */
    public GuideConfig(Object inputs, ChannelRepository channelRepository, ProgramManager programManager,
            Object recordings, Object schedules) {
        this.channelRepository = channelRepository;
        this.programManager = programManager;
    }
}
