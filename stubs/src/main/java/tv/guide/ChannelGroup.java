/*
 * Stand-in for the programme-guide library's tv.guide.ChannelGroup: a group of channels that
 * ChannelEventListener.onChannelGroupSelected names. The app only names the type; this plain
 * guide has no groups.
 */
package tv.guide;

public class ChannelGroup {
}
