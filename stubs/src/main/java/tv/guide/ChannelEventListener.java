/*
 * Stand-in for the programme-guide library's tv.guide.ChannelEventListener: the events the guide
 * reports (the app passes NoOpChannelListener). This plain guide reports onGuideShown,
 * onGuideHidden, onProgramSelected (a row gets focus) and onChannelViewStart (a row is picked);
 * the others are declared because the app's listener overrides them.
 */
package tv.guide;

import tv.data.Channel;

public interface ChannelEventListener {
    void onAppStart();

    void onAppStop();

    void onScreenViewed(String screenName);

    void onChannelViewStart(Channel channel, boolean fromGuide);

    void onChannelViewStop(Channel channel, long durationMs);

    void onChannelTuneTime(Channel channel, long durationMs);

    void onChannelNumberEntered(Channel channel, int digits);

    void onChannelUp();

    void onChannelDown();

    void onChannelGroupSelected(ChannelGroup group);

    void onProgramSelected(Program program);

    void onProgramWatched(Program program, long durationMs);

    void onGuideShown();

    void onGuideHidden(long durationMs);

    void onGuideScrolled(int position, int delta);

    void onMenuShown();

    void onMenuHidden(long durationMs);

    void onMenuItemClicked(String item);

    void onMenuItemSelected(int position);

    void onSidePanelShown();

    void onSidePanelHidden(long durationMs);

    void onSidePanelItemSelected(int position);

    void onSearchShown();

    void onSearchHidden(long durationMs);

    void onSearchQuery(String query);

    void onSettingsShown();

    void onSettingChanged(String setting);

    void onInputPickerShown();

    void onInputPickerHidden(long durationMs);

    void onInputSelected(String input);

    void onPlayerShown();

    void onRecordingsShown();
}
