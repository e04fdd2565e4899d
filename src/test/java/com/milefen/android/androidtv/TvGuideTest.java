/*
 * Every test starts from the same @Before: a TV linked to a user with a provider session and two
 * favourites, set through the backend's HTTP API. The intro video is then completed by hand and
 * the guide is waited for. Tests press remote keys through the window's input path with press()
 * and click guide rows found by their visible text with rowWith and pick. They check the player,
 * banner, navigator and toasts, advancing Robolectric's main-looper clock to cover timeouts and
 * playback. The helpers walk the view tree: find returns the clickable view nearest a matching
 * text, texts flattens a subtree's strings, and card finds the first VodCardView.
 */
package com.milefen.android.androidtv;

import static com.milefen.android.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;
import com.milefen.stubs.backend.BackendStub;
import com.milefen.stubs.backend.Identity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.guide.TvDataStore;
import org.apache.commons.io.IOUtils;
import app.login.ScreenListener.Screen;
import vod.card.VodCardView;

/**
 * The TV's guide, tuning, remote and banner, from the app's start: a TV linked to a user with a
 * session at Acme Cable (channels 101, 102, 103 and 105; the backend refuses 105) and two
 * favourites, 102 and 103. The server's start-up preferences tune 101 and show the guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvGuideTest {
    private static final String EMAIL = "viewer@example.com";

    private BackendStub backend;
    private ActivityController<AndroidTVActivity> controller;
    private AndroidTVActivity tv;

    @Before
    public void startLinkedTv() throws Exception {
        backend = TestEnv.startBackend();
        String uid = Identity.createUser(EMAIL, "secret1");
        backend.addProviderSession(EMAIL, "acme-cable");
        String idToken = Identity.idToken(uid, true);
        // Favourites are set over HTTP before the TV starts, so the app finds them when it first
        // loads.
        send("PUT", "favoriteChannels?channelId=ch-102", idToken, null);
        send("PUT", "favoriteChannels?channelId=ch-103", idToken, null);
        // The window is given focus, as a device does once the activity is shown.
        controller = TestEnv.startTv(uid).windowFocusChanged(true);
        tv = controller.get();
        // The video view may not have its completion listener yet, so the test waits for it before
        // completing the video by hand.
        idleUntil("the intro video", () -> shadowOf(tv.oobeFragment.loadingVideo).getOnCompletionListener() != null);
        shadowOf(tv.oobeFragment.loadingVideo).getOnCompletionListener().onCompletion(null);
        // "Kitchen Channel" is ch-102, a favourite; its row appearing shows that the favourites
        // list has loaded.
        idleUntil("the guide over channel 101", () -> tv.navigator.visible && tv.currentChannel != null
                && rowWith("Kitchen Channel") != null);
    }

    @After
    public void stop() {
        TestEnv.closeActivities();
        backend.stop();
    }

    @Test
    public void guideListsTheProgrammesNowOnAndSwitchesBetweenFavouritesAndAllChannels() {
        // The title comes from the app's own store, so the row is checked against the programme
        // the app thinks is on now.
        String kitchenNow = TvDataStore.getCurrentEpisode("ch-102").getTitle();
        assertTrue(texts(rowWith("Kitchen Channel")).contains(kitchenNow));
        // Metro News is not a favourite, so it is absent while the guide shows favourites.
        assertNull(rowWith("Metro News"));

        pick("Live channels");
        idleUntil("all channels", () -> rowWith("Metro News") != null);
        // The row shows the channel number, here 105, among its texts.
        assertTrue(texts(rowWith("Premium Movies")).contains("105"));

        pick("Favourite channels");
        idleUntil("the favourites", () -> rowWith("Metro News") == null);
        // Back hides the guide, menu shows it again, and after another back a D-pad down also
        // brings it back.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(tv.navigator.visible);
        press(KeyEvent.KEYCODE_MENU);
        assertTrue(tv.navigator.visible);
        press(KeyEvent.KEYCODE_BACK);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(tv.navigator.visible);

        // Paused and resumed, the guide's programmes come back.
        tv.updater.setPaused(true);
        tv.updater.setPaused(false);
        idleUntil("the programmes again", () -> !tv.updater.getPrograms(1, System.currentTimeMillis()).isEmpty());
    }

    @Test
    public void aClosedTvLeavesNoListenerInTheDataStore() {
        // The TV is closed early; the second closeActivities in @After then finds nothing left to
        // close.
        TestEnv.closeActivities();
        for (TvDataStore.DataType type : TvDataStore.DataType.values()) {
            // Each data type's list must be empty once the activity has been torn down, so nothing
            // the closed TV registered is still called.
            assertEquals(type.name(), Collections.emptyList(), TvDataStore.listeners.get(type));
        }
    }

    @Test
    public void aPickedChannelPlaysWithItsBannerAndARefusedOneLeavesTheGuide() {
        pick("Live channels");
        idleUntil("all channels", () -> rowWith("Premium Movies") != null);
        // ch-105 is refused by the backend, so tuning must fail with a toast.
        rowWith("Premium Movies").performClick();
        idleUntil("the refusal", () -> "Premium Movies is not part of your TV package.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused channel leaves the guide on screen.
        assertTrue(tv.navigator.visible);

        rowWith("Kitchen Channel").performClick();
        // The progress bar going away is taken as the sign that the stream has started.
        idleUntil("channel 102 playing", () -> tv.currentChannel.getId().equals("ch-102")
                && tv.playerFragment.progressBar.getVisibility() == View.GONE);
        assertFalse(tv.navigator.visible);
        assertEquals(View.VISIBLE, tv.channelBanner.getVisibility());
        List<String> banner = texts(tv.channelBanner);
        assertTrue(banner.contains("102"));
        assertTrue(banner.contains("Kitchen Channel"));
        assertTrue(banner.contains(TvDataStore.getCurrentEpisode("ch-102").getTitle()));
        // Nine seconds of looper time run the banner's hide timer without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertEquals(View.GONE, tv.channelBanner.getVisibility());
    }

    @Test
    public void theLaunchIntentsChannelTheGuideNeighbourAndThePreviousChannelAreTuned() {
        // The new intent reaches the running activity, and its channel extra "Sports" must tune
        // ch-103.
        controller.newIntent(new Intent(tv, AndroidTVActivity.class).putExtra("channel", "Sports"));
        idleUntil("channel 103", () -> "ch-103".equals(tv.currentChannel.getId()));

        // D-pad up from the player opens the guide focused on the channel playing, and a second up
        // moves to the row above, Kitchen Channel.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(tv.navigator.visible);
        idleUntil("the focus on channel 103", () -> rowWith("Sports Central").hasFocus());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(rowWith("Kitchen Channel").hasFocus());
        // Center tunes the focused row.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        idleUntil("channel 102", () -> "ch-102".equals(tv.currentChannel.getId()));

        // The last-channel key switches back to the channel tuned before, ch-103.
        press(KeyEvent.KEYCODE_LAST_CHANNEL);
        idleUntil("channel 103 again", () -> "ch-103".equals(tv.currentChannel.getId()));
    }

    @Test
    public void theRemotePausesShowsTheControlsAndLeavesOnTheSecondBack() {
        // Back hides the guide and leaves the channel 101 player in front.
        press(KeyEvent.KEYCODE_BACK);
        idleUntil("channel 101 playing", () -> tv.playerFragment.progressBar.getVisibility() == View.GONE);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayerFragment.PlaybackState.PAUSED, tv.playerFragment.playbackState);
        // Five seconds of looper time with no change in position show that playback really paused.
        long pausedAt = tv.playerFragment.player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(pausedAt, tv.playerFragment.player.getCurrentPosition());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayerFragment.PlaybackState.PLAYING, tv.playerFragment.playbackState);

        View controls = tv.findViewById(R.id.exo_controller);
        // Center shows the player controls, and back hides them before it can close anything.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, controls.getVisibility());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, controls.getVisibility());

        press(KeyEvent.KEYCODE_BACK);
        // The first back on the bare player only shows a prompt; the second finishes the activity.
        assertEquals(tv.getString(R.string.back_press_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(tv.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(tv.isFinishing());
    }

    @Test
    public void theRemoteSeeksATitleAndRestartsItAfterTheEnd() {
        pick("VOD");
        idleUntil("the VOD cards", () -> card(tv.vodFragment.getView()) != null);
        card(tv.vodFragment.getView()).performClick();
        idleUntil("the title playing", () -> tv.state == Screen.PLAYER && tv.playerFragment.mediaItem != null
                && tv.playerFragment.progressBar.getVisibility() == View.GONE);
        long at = tv.playerFragment.player.getCurrentPosition();
        // From the same start point: fast-forward adds 30 s, and rewind takes 15 s back, leaving
        // +15 s. Whole seconds are compared because the difference in milliseconds is divided by
        // 1000.
        press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(30, (tv.playerFragment.player.getCurrentPosition() - at) / 1000);
        press(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(15, (tv.playerFragment.player.getCurrentPosition() - at) / 1000);

        // The title ends: the VOD screen comes back; the guide, then the player.
        long left = tv.playerFragment.player.getDuration() - tv.playerFragment.player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(left, TimeUnit.MILLISECONDS);
        idleUntil("the VOD screen", () -> tv.state == Screen.VOD);
        // The first back leaves VOD for the guide, and the second leaves the guide for the player.
        press(KeyEvent.KEYCODE_BACK);
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.PLAYER, tv.state);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayerFragment.PlaybackState.PLAYING, tv.playerFragment.playbackState);
        idleUntil("the title from its start", () -> tv.playerFragment.progressBar.getVisibility() == View.GONE);
        // Playing again after the end restarts the title, so its position is under one second.
        assertTrue(tv.playerFragment.player.getCurrentPosition() < 1000);
    }

    /** The player's clock is Robolectric's, so a minute of watching takes no minute. */
    @Test
    @Config(instrumentedPackages = "com.milefen.android.mobile.mediaplayer")
    public void watchTimeIsReportedWhileAChannelPlays() throws Exception {
        // Back hides the guide so that channel 101 plays in front.
        press(KeyEvent.KEYCODE_BACK);
        idleUntil("channel 101 playing", () -> tv.playerFragment.progressBar.getVisibility() == View.GONE);
        // 61 s of looper time, just past a minute of watching, after which a report is expected.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        idleUntil("a watch-time report", () -> !backend.timeWatched().isEmpty());
        assertEquals("ch-101", backend.timeWatched().get(0).path("id").asText());

        // Away and back, on a device that is not in television mode too, the reports go on.
        shadowOf((UiModeManager) tv.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        // After pause and resume, play/pause is pressed and the state must then read PLAYING.
        controller.pause().resume();
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayerFragment.PlaybackState.PLAYING, tv.playerFragment.playbackState);
        // The count before the second minute; the wait needs a report beyond it.
        int reports = backend.timeWatched().size();
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        idleUntil("the next watch-time report", () -> backend.timeWatched().size() > reports);
    }

    // ---------------------------------------------------------------------------------------------

    private String send(String method, String path, String idToken, String json) throws Exception {
        // The path is appended straight to the backend's base URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (idToken != null) {
            // The raw ID token is sent as the Authorization header, with no scheme prefix.
            connection.setRequestProperty("Authorization", idToken);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        String body = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
        connection.disconnect();
        return body;
    }

    /** A key of the remote pressed and released, through the window as a device delivers it. */
    private void press(int keyCode) {
        // Keys go through the view root, as input from a device does, so the activity's key
        // handling and focused views see them.
        android.view.ViewRootImpl window = tv.getWindow().getDecorView().getViewRootImpl();
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // The main looper is idled after the key up, so whatever the key posted has run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the guide's row or side panel entry with this text. */
    private void pick(String text) {
        View row = rowWith(text);
        assertNotNull(text, row);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The innermost visible clickable view in the guide that shows this text, or null. */
    private View rowWith(String text) {
        return find(tv.navigator, text);
    }

    private static View find(View view, String text) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    // A match inside a group is returned if it is itself clickable, else the group
                    // is returned if that is clickable, else the match is passed up. For example,
                    // a plain TextView "Kitchen Channel" inside a clickable row gives the row, and
                    // groups above it keep that row.
                    return found.isClickable() ? found : view.isClickable() ? view : found;
                }
            }
        }
        // The text test comes after the children, so a group is only ever found through one of its
        // children.
        return view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
    }

    /** The first VOD card under root, or null. */
    private static View card(View root) {
        // Pre-order, so the first VodCardView in layout order is returned.
        if (root instanceof VodCardView) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = card(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // TextView subclasses such as buttons count too; the strings come out in depth-first
        // layout order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
