/*
 * Robolectric tests that drive the phone app from its launcher against a stub backend, checking
 * the channel list, favourites, tuning, provider login, recording and the player. Each test first
 * calls startApp, which starts the stub, signs up a Firebase user, adds provider sessions and
 * optionally the DVR plan, then launches the home activity and waits for the five-channel list.
 * Tests then tap rows through row(), pick popup entries with choosePopupItem and open the player
 * the tap asked for with openPlayer. They assert on views, on TvDataStore's static state and on
 * the stub's per-user JSON state. The fields home and channels are only valid after launch has
 * run.
 */
package com.milefen.android.mobile;

import static com.milefen.android.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ServerApi;
import app.auth.browse.ChannelBrowserFragment;
import app.auth.browse.EpisodeBrowserFragment;
import app.auth.browse.VideoTabFragment;
import app.guide.TvDataStore;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;
import com.milefen.stubs.backend.BackendStub;
import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.Episode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The phone's channel list, favourites and live TV, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LiveTvTest {

    /**
     * One account for every test: it is signed up in startApp and is the key for backend.state,
     * provider sessions and the DVR plan.
     */
    private static final String EMAIL = "ann@example.com";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by startApp, which every test calls first; tearDown stops it unconditionally.
     */
    private BackendStub backend;
    /**
     * Reassigned on every launch, so after restartApp it points at the new activity.
     */
    private VideoBrowserActivity home;
    /**
     * The channel list fragment that row() reads from; it is replaced whenever the list is
     * rebuilt.
     */
    private ChannelBrowserFragment channels;

    /**
     * Clears the favourites preference file so favourites do not carry into the next test;
     * TvDataStore's static maps are cleared only by restartApp.
     */
    @After
    public void tearDown() {
        TestEnv.closeActivities();
        // commit() writes synchronously, so the file is empty before the next test starts.
        context.getSharedPreferences("favorites_preference", Context.MODE_PRIVATE).edit().clear().commit();
        backend.stop();
    }

    @Test
    public void channelListShowsWhatIsOnAndFavouritesOnly() {
        startApp(false, "acme-cable");
        // The stub offers five channels for this account. In each row R.id.time holds the channel
        // name and R.id.textView2 holds what is on now.
        assertEquals(5, channels.adapter.getItemCount());
        assertEquals("Metro News", text(row(0), R.id.time));
        assertEquals("Metro News Live", text(row(0), R.id.textView2));
        assertEquals("Salt and Smoke", text(row(1), R.id.textView2));

        // Row 1 is Kitchen Channel, stored as ch-102; its menu button opens the popup that
        // choosePopupItem searches.
        row(1).findViewById(R.id.menu).performClick();
        choosePopupItem(R.id.add_to_favorites);
        idleUntil("the favourite", () -> TvDataStore.isFavorite("ch-102"));
        // With the filter on, only the one favourite remains, so row 0 is now Kitchen Channel.
        toggleFavouritesOnly();
        idleUntil("the favourites only", () -> channels.adapter.getItemCount() == 1);
        assertEquals("Kitchen Channel", text(row(0), R.id.time));
    }

    @Test
    public void elevenChannelsAreListedOnceEach() {
        startApp(false, "acme-cable");
        // Builds ids ch-201 to ch-211 and titles "Channel 1" to "Channel 11", replacing the stub's
        // five channels in the adapter.
        List<DirecTvChannelVideo> eleven = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            DirecTvChannelVideo channel = new DirecTvChannelVideo();
            channel.setId("ch-" + (200 + i));
            channel.setTitle("Channel " + i);
            eleven.add(channel);
        }
        channels.adapter.setItems(eleven);
        Set<String> shown = new HashSet<>();
        // row() scrolls each position into view, so views are recycled along the way and a
        // rebinding error would show up as a repeated or missing title.
        for (int position = 0; position < channels.adapter.getItemCount(); position++) {
            TextView title = row(position).findViewById(R.id.time);
            // A row with no title view is skipped. HashSet.add returns false for a title already
            // seen, so any duplicate fails here.
            assertTrue(title == null || shown.add(title.getText().toString()));
        }
        // Eleven distinct titles means every channel appeared exactly once.
        assertEquals(11, shown.size());
    }

    @Test
    public void leavingTheListRightAfterATapShowsNoTuningAndComingBackLoadsItOnce() {
        startApp(false, "acme-cable");
        // Listener count before leaving; coming back must not register a second channel listener.
        int listeners = TvDataStore.listeners.get(TvDataStore.DataType.CHANNELS).size();
        VideoTabFragment tabs = home.channelListFragment;
        // Switching to the DVR tab right after the tap, then idling a second past the tuning
        // delay, checks that no progress dialog appears for a list that is gone.
        row(0).performClick();
        tabs.bottomNav.setSelectedItemId(R.id.tab_dvr);
        tabs.getChildFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(channels.progressDialog);

        tabs.bottomNav.setSelectedItemId(R.id.tab_livetv);
        idleUntil("the channel list again", () -> channels.isResumed());
        assertEquals(listeners, TvDataStore.listeners.get(TvDataStore.DataType.CHANNELS).size());
    }

    @Test
    public void upcomingEpisodesThatFailToLoadSaySo() {
        startApp(false, "acme-cable");
        row(0).performClick();
        // The backend is stopped only after the tap has asked for the player, so the tuning
        // succeeds but the player's episode load cannot reach the stub.
        idleUntil("the player", () -> shadowOf(home).peekNextStartedActivity() != null);
        backend.stop();
        LocalPlayerActivity player = openPlayer().get();
        EpisodeBrowserFragment upcoming = (EpisodeBrowserFragment) player.getSupportFragmentManager().findFragmentById(R.id.upcomingEpisodes);
        idleUntil("the loading's end", () -> upcoming.progressIndicator.getVisibility() == View.GONE);
        // String.valueOf turns a missing toast into "null", so the assertion fails instead of
        // throwing.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to connect"));
    }

    @Test
    public void favouriteMarkedAndUnmarkedSurvivesARestart() {
        startApp(false, "acme-cable");
        // Rows 2 and 0 are marked, then row 0 is unmarked, leaving only row 2: Sports Central,
        // ch-103.
        row(2).findViewById(R.id.menu).performClick();
        choosePopupItem(R.id.add_to_favorites);
        row(0).findViewById(R.id.menu).performClick();
        choosePopupItem(R.id.add_to_favorites);
        idleUntil("two favourites", () -> TvDataStore.favoriteChannelIds.size() == 2);
        row(0).findViewById(R.id.menu).performClick();
        choosePopupItem(R.id.remove_from_favorites);
        idleUntil("one favourite", () -> TvDataStore.favoriteChannelIds.size() == 1);
        assertTrue(ShadowToast.showedToast(context.getString(R.string.remove_channel_from_favorites_success)));

        // The restart empties the in-memory store, so the favourites-only list must be rebuilt
        // from stored state. The backend must hold exactly ["ch-103"].
        restartApp();
        toggleFavouritesOnly();
        idleUntil("the favourites only", () -> channels.adapter.getItemCount() == 1);
        assertEquals("Sports Central", text(row(0), R.id.time));
        assertEquals("[\"ch-103\"]", backend.state(EMAIL).get("favoriteChannels").toString());
    }

    @Test
    public void tappedChannelPlaysReportsWatchTimeAndStopsOnLeaving() throws Exception {
        startApp(false, "acme-cable");
        row(0).performClick();
        ActivityController<LocalPlayerActivity> controller = openPlayer();
        LocalPlayerActivity player = controller.get();
        // Row 0 is Metro News, ch-101, played as a live stream.
        assertEquals("Metro News", player.media.title);
        assertTrue(player.media.live);
        idleUntil("the stream", () -> player.duration != 0);
        // Idling the main looper for five seconds advances the player, so its position reaches at
        // least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(player.player.getCurrentPosition() >= 5000);

        // The progress timer ticks every second; a tick a minute after the last report reports.
        assertNotNull(player.progressTimer);
        // A fresh task whose last check is moved back 61000 ms, one second past a minute, so a
        // single run() reports at once instead of waiting a real minute.
        LocalPlayerActivity.ProgressUpdateTask tick = player.new ProgressUpdateTask();
        tick.lastCheckTime -= 61000;
        tick.run();
        idleUntil("the watch-time report", () -> backend.timeWatched().size() == 1);
        JsonNode report = backend.timeWatched().get(0);
        assertEquals("live", report.get("type").asText());
        assertEquals("ch-101", report.get("id").asText());

        // Destroying the player must drop the timer and halt playback. The position stays the same
        // across five more idle seconds.
        controller.pause().stop().destroy();
        assertNull(player.progressTimer);
        long position = player.player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(position, player.player.getCurrentPosition());
    }

    @Test
    public void channelResolvedOnThePhonePlaysAndARefusedOneSaysWhy() {
        // With sessions at both providers, row 3 (Nature One, ch-104) resolves without a login.
        startApp(false, "acme-cable", "riverside-tv");
        row(3).performClick();
        LocalPlayerActivity player = openPlayer().get();
        assertEquals("Nature One", player.media.title);
        // The stream URL is the stub's base URL plus "streams/channel/ch-104.m3u8".
        assertEquals(backend.baseUrl() + "streams/channel/ch-104.m3u8", player.media.movieUrls);
        idleUntil("the stream", () -> player.duration != 0);

        // Row 4, Premium Movies, is refused with a toast naming the channel, and no activity is
        // started.
        row(4).performClick();
        idleUntil("the refusal", () -> ShadowToast.showedToast("Premium Movies is not part of your TV package."));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void channelOfAnotherProviderAsksForItsLoginAndThenPlays() {
        // Only acme-cable has a session, so row 3 needs a Riverside TV login first.
        startApp(false, "acme-cable");
        row(3).performClick();
        String loginUrl = backend.baseUrl() + "mvpdLogin/riverside-tv";
        idleUntil("Riverside TV's login page", () -> home.providerLoginFragment.webView != null
                && home.providerLoginFragment.webView.isShown()
                && loginUrl.equals(shadowOf(home.providerLoginFragment.webView).getLastLoadedUrl()));
        // The user is still on the login page when the half-second "tuning" wait is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView page = home.providerLoginFragment.webView;
        // The cookie is set and the return page reported as finished, as a completed login would.
        // The app then sends the cookie string to the stub, which stores it under
        // sessions.riverside-tv.cookies.
        CookieManager.getInstance().setCookie(loginUrl, "mvpdSession=rs-7");
        shadowOf(page).getWebViewClient().onPageFinished(page, backend.baseUrl() + "mvpdLogin/return");

        idleUntil("the session", () -> backend.state(EMAIL).path("sessions").has("riverside-tv"));
        assertEquals("mvpdSession=rs-7", backend.state(EMAIL).path("sessions").path("riverside-tv").path("cookies").asText());
        idleUntil("the channel list", () -> home.channelListFragment.isResumed()
                && home.channelListFragment.contentFragment.recyclerView.getChildCount() > 0);
        // The list is rebuilt after the login page, so the fragment reference is refreshed before
        // row() is used again.
        channels = home.channelListFragment.contentFragment;
        row(3).performClick();
        assertEquals("Nature One", openPlayer().get().media.title);
    }

    @Test
    public void recordNowNeedsTheDvrPlan() {
        startApp(false, "acme-cable");
        row(1).performClick();
        LocalPlayerActivity player = openPlayer().get();
        player.recordButton.performClick();
        choosePopupItem(R.id.record_this);
        // Without the DVR plan, recording opens an ACTION_VIEW page whose data contains
        // "firebaseAuth", and no recording is created. The intent is read from the application
        // shadow, not from home.
        Intent upgrade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertTrue(upgrade.getDataString().contains("firebaseAuth"));
        assertEquals(0, backend.state(EMAIL).get("recordings").size());

        // The plan is granted on the stub, and the app is restarted so it reloads the user and
        // sees the plan.
        backend.grantDvrPlan(EMAIL);
        restartApp();
        row(1).performClick();
        LocalPlayerActivity again = openPlayer().get();
        again.recordButton.performClick();
        choosePopupItem(R.id.record_this);
        idleUntil("the recording", () -> backend.state(EMAIL).get("recordings").size() == 1);
        // Row 1 is Salt and Smoke on ch-102.
        assertEquals("ch-102", backend.state(EMAIL).get("recordings").get(0).get("channelId").asText());
        idleUntil("the toast", () -> ShadowToast.showedToast("Recording Salt and Smoke"));
    }

    @Test
    public void upcomingEpisodesDayByDayAndRecordOne() {
        // The DVR plan is granted from the start, so recording an episode is allowed.
        startApp(true, "acme-cable");
        row(0).performClick();
        LocalPlayerActivity player = openPlayer().get();
        EpisodeBrowserFragment upcoming = (EpisodeBrowserFragment) player.getSupportFragmentManager().findFragmentById(R.id.upcomingEpisodes);
        idleUntil("today's episodes", () -> !upcoming.episodes.isEmpty());
        // The first page of upcoming episodes is for today, in the default time zone.
        assertTrue(airDay(upcoming.episodes.get(0)).equals(new LocalDate()));

        // The day picker moves one day on, as a swipe does.
        ReflectionHelpers.callInstanceMethod(com.shawnlin.numberpicker.NumberPicker.class, player.findViewById(R.id.upcoming), "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 2), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Waits until the list holds tomorrow's episodes, not just any episodes, since today's
        // stay until the reload lands.
        idleUntil("tomorrow's episodes", () -> !upcoming.episodes.isEmpty() && airDay(upcoming.episodes.get(0)).equals(new LocalDate().plusDays(1)));
        for (Episode episode : upcoming.episodes) {
            assertEquals(new LocalDate().plusDays(1), airDay(episode));
        }
        idleUntil("the rows", () -> upcoming.recyclerView.getChildCount() > 0);
        Episode first = upcoming.episodes.get(0);
        upcoming.recyclerView.getChildAt(0).findViewById(R.id.menu).performClick();
        choosePopupItem(R.id.record_this);
        idleUntil("the scheduled recording", () -> backend.state(EMAIL).get("recordings").size() == 1);
        JsonNode recording = backend.state(EMAIL).get("recordings").get(0);
        assertEquals("ch-101", recording.get("channelId").asText());
        // The scheduled recording carries the same air-time string as the episode in the first
        // row.
        assertEquals(first.getAirTime(), recording.get("episode").get("airTime").asText());
    }

    // ---------------------------------------------------------------------------------------------

    /** A signed-in user with sessions at the given providers starts the phone app. */
    private void startApp(boolean dvrPlan, String... providers) {
        // A fresh stub per test. The Firebase sign-up must complete before sessions are added to
        // the stub and the app launches.
        backend = TestEnv.startBackend();
        final Task<?> signUp = FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, "secret1");
        idleUntil("the sign-up", signUp::isComplete);
        for (String provider : providers) {
            backend.addProviderSession(EMAIL, provider);
        }
        if (dvrPlan) {
            backend.grantDvrPlan(EMAIL);
        }
        launch();
    }

    /** The app is closed and started again with nothing in memory. */
    private void restartApp() {
        // finish() closes the old activity. The static TvDataStore maps and ServerApi.currentUser
        // are reset, so the next launch loads everything again as a new process would.
        home.finish();
        TvDataStore.favoriteChannelIds.clear();
        TvDataStore.channelIdsByNumber.clear();
        TvDataStore.channelsById.clear();
        TvDataStore.episodesByChannel.clear();
        TvDataStore.lastSyncTimestamps.clear();
        ServerApi.currentUser = null;
        launch();
    }

    /** The phone app starts from its launcher, as Android would start it, and shows the channel list. */
    private void launch() {
        // The launcher intent from the package manager, so the home activity starts exactly as
        // from the launcher.
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        VideoBrowserActivity activity = TestEnv.startActivity(VideoBrowserActivity.class, start).get();
        home = activity;
        // The wait needs the channel-list screen, all five channels in the adapter and at least
        // one laid-out row, so that row() finds view holders right away.
        idleUntil("the channel list", () -> activity.screen == VideoBrowserActivity.Screen.CHANNELLIST
                && activity.channelListFragment.contentFragment.adapter != null
                && activity.channelListFragment.contentFragment.adapter.getItemCount() == 5
                && activity.channelListFragment.contentFragment.recyclerView.getChildCount() > 0);
        channels = activity.channelListFragment.contentFragment;
        // A user without the DVR plan is offered it once at the start; that page is not followed here.
        Intent upsell = shadowOf(home).peekNextStartedActivity();
        if (upsell != null && upsell.getComponent().getClassName().equals(DvrUpsellPopupActivity.class.getName())) {
            shadowOf(home).getNextStartedActivity();
        }
    }

    private void toggleFavouritesOnly() {
        // Clicks the options-menu entry that toggles between all channels and favourites only.
        shadowOf(home).clickMenuItem(R.id.action_show_favorites);
    }

    /** The player the last tap started, created as Android would. */
    private ActivityController<LocalPlayerActivity> openPlayer() {
        // Waits for the activity the last tap started, checks that it is LocalPlayerActivity and
        // starts it with that same intent.
        idleUntil("the player", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return TestEnv.startActivity(LocalPlayerActivity.class, intent);
    }

    private View row(int position) {
        RecyclerView list = channels.recyclerView;
        // Scrolling then idling lets the list lay out and bind the position.
        // findViewHolderForAdapterPosition returns null for a row not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static LocalDate airDay(Episode episode) {
        // Air times are parsed with the fragment's own formatter, so the test reads them as the
        // screen does.
        return EpisodeBrowserFragment.dateTimeFormatter.parseDateTime(episode.getAirTime()).toLocalDate();
    }

    /** Picks an item of the popup menu that is showing, as a tap on it would. */
    private static void choosePopupItem(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        // Popups are separate windows, so their views live in WindowManagerGlobal's mViews list
        // rather than in the activity's view tree.
        List<View> windows = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        // Searches from the last window added, so the newest popup is tried first.
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = findList(windows.get(w));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                    // Clicking by position with a null view goes through the list's item-click
                    // listener, as a tap would. The looper is then idled so the menu action runs.
                    list.performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Fails with the resource name of the missing menu item, for example "record_this".
        fail("No popup menu offers " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(itemId));
    }

    private static ListView findList(View view) {
        // Only a list that is shown is returned, so hidden lists in other windows are passed over.
        // The search is depth-first and stops at the first match.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
