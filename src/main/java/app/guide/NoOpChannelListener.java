/*
 * Implements every ChannelEventListener callback as an empty method, so it can be passed wherever
 * a listener is required and all guide, menu, search, player, input, setting and channel events
 * are ignored. It keeps no state, so calls may come in any order and any number of times.
 */
package app.guide;

import tv.data.Channel;
import tv.guide.ChannelEventListener;
import tv.guide.ChannelGroup;
import tv.guide.Program;

/**
 * Having no fields, one instance can serve any number of callers.
 */
public class NoOpChannelListener implements ChannelEventListener {
    @Override
    public void onSearchQuery(String query) {

    }

    @Override
    public void onScreenViewed(String screenName) {

    }

    @Override
    public void onAppStart() {

    }

    /**
     * The program and duration are not read, so null or negative arguments are accepted without
     * effect.
     */
    @Override
    public void onProgramWatched(Program program, long durationMs) {

    }

    @Override
    public void onGuideHidden(long durationMs) {

    }

    /**
     * The channel and digit count are discarded, so a null channel causes no error.
     */
    @Override
    public void onChannelNumberEntered(Channel channel, int digits) {

    }

    @Override
    public void onMenuItemClicked(String item) {

    }

    @Override
    public void onInputSelected(String input) {

    }

    @Override
    public void onSidePanelItemSelected(int position) {

    }

    @Override
    public void onMenuShown() {

    }

    /**
     * Scroll position and delta are ignored, so rapid scrolling costs only the call itself.
     */
    @Override
    public void onGuideScrolled(int position, int delta) {

    }

    @Override
    public void onChannelDown() {

    }

    @Override
    public void onSettingChanged(String setting) {

    }

    @Override
    public void onGuideShown() {

    }

    @Override
    public void onChannelUp() {

    }

    @Override
    public void onChannelViewStart(Channel channel, boolean fromGuide) {

    }

    @Override
    public void onSidePanelShown() {

    }

    @Override
    public void onChannelTuneTime(Channel channel, long durationMs) {

    }

    @Override
    public void onSearchShown() {

    }

    @Override
    public void onSettingsShown() {

    }

    @Override
    public void onSearchHidden(long durationMs) {

    }

    @Override
    public void onPlayerShown() {

    }

    @Override
    public void onMenuHidden(long durationMs) {

    }

    @Override
    public void onChannelGroupSelected(ChannelGroup group) {

    }

    /**
     * Nothing is released on stop, since nothing was acquired on start.
     */
    @Override
    public void onAppStop() {

    }

    @Override
    public void onChannelViewStop(Channel channel, long durationMs) {

    }

    @Override
    public void onSidePanelHidden(long durationMs) {

    }

    @Override
    public void onMenuItemSelected(int position) {

    }

    @Override
    public void onInputPickerShown() {

    }

    @Override
    public void onProgramSelected(Program program) {

    }

    @Override
    public void onInputPickerHidden(long durationMs) {

    }

    @Override
    public void onRecordingsShown() {

    }
}
