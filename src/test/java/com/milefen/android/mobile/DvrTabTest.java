/*
 * Robolectric tests of the phone's DVR tab against a backend stub, each starting from a signed-in
 * Firebase user with an Acme Cable session. Recordings are seeded through request(), which calls
 * the backend as the user with an ID token, and this must happen before page() or startApp()
 * because the app loads its lists at start. page() starts the app, opens the DVR tab, moves the
 * pager to a page and waits for its rows; pageList() and dvr() find the page fragments inside the
 * channel list fragment, and tapPopupItem() picks a popup menu entry by its title. After each UI
 * action json() reads the backend's state again to check what the app sent.
 */
package com.milefen.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.auth.browse.EpisodeBrowserFragment;
import app.auth.browse.RecordingsBrowserFragment;
import app.auth.browse.RecordingsFragment;
import app.guide.TvDataStore;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.android.mobile.browser.SeriesRecordingsBrowserFragment;
import com.milefen.android.mobile.browser.UpcomingRecordingsBrowserFragment;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;
import com.milefen.stubs.backend.BackendStub;
import com.milefen.stubs.backend.Identity;
import com.shawnlin.numberpicker.NumberPicker;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's DVR tab, from the app's start: a signed-in user with a TV provider session opens the
 * DVR tab and works on recordings, scheduled recordings and series recordings. Recordings are set
 * up on the backend stand-in by the user's own requests before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DvrTabTest {
    private static final String EMAIL = "dvr.user@example.com";

    /**
     * Created before each test and stopped after it.
     */
    private BackendStub backend;
    /**
     * Derived from EMAIL; request() signs every direct backend call with a token for it.
     */
    private String uid;
    /**
     * Set by startApp(); every helper that reads it needs startApp() first.
     */
    private VideoBrowserActivity activity;

    @Before
    public void signIn() {
        backend = TestEnv.startBackend();
        // The Firebase user is created in this process, so the app starts already signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, "secret12");
        uid = Identity.uidOfEmail(EMAIL);
        backend.addProviderSession(EMAIL, "acme-cable");
    }

    @After
    public void stop() {
        TestEnv.closeActivities();
        // Signing out keeps the next test from starting with this user.
        FirebaseAuth.getInstance().signOut();
        backend.stop();
    }

    @Test
    public void playsARecordingFromWhereItWasLeft() throws Exception {
        // Recording needs a DVR plan; the last test shows nothing is recorded without one.
        backend.grantDvrPlan(EMAIL);
        // A series recording on ch-102 whose current episode gives one recording in the current
        // filter.
        recordSeries("ch-102", "EP-SALT-001");
        String id = json("GET", "record?filter=current", null).get(0).path("id").asText();
        // Reports a watched position of 60000 ms, one minute in, before the app starts.
        request("POST", "timeWatched", "{\"type\":\"recording\",\"id\":\"" + id + "\",\"position\":60000}");

        RecyclerView list = page(RecordingsBrowserFragment.class, 0);
        assertEquals("Salt and Smoke", text(list.getChildAt(0), R.id.time));
        assertEquals("Used 0 of 20hr", ((TextView) activity.findViewById(R.id.capacity_used_textview)).getText().toString());
        list.getChildAt(0).performClick();

        TestEnv.idleUntil("the player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player intent carries the reported position as startPosition.
        assertEquals(60000L, player.getLongExtra("startPosition", 0));
        ActivityController<LocalPlayerActivity> controller = TestEnv.startActivity(LocalPlayerActivity.class, player);
        LocalPlayerActivity playing = controller.get();
        // duration stays 0 until the stream has loaded.
        TestEnv.idleUntil("the stream", () -> playing.duration != 0);
        assertTrue(playing.player.getCurrentPosition() >= 60000);
        // The stream lasts as long as the recording has been recorded
        long recorded = json("GET", "record?filter=current", null).get(0).path("actualDurationSeconds").asLong();
        // Seconds against milliseconds with 2000 ms leeway: 300 recorded seconds expect a duration
        // between 298000 and 302000.
        assertEquals(recorded * 1000, playing.duration, 2000);

        // Leaving the player pauses it; back in it, the play toggle resumes playback
        controller.pause().resume();
        // The position where pause left playback; resumed playback must go beyond it.
        long left = playing.player.getCurrentPosition();
        playing.playPauseView.performClick();
        TestEnv.idleUntil("playback resumed", () -> {
            // Each check moves the main looper's clock one second so playback can advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return playing.player.getCurrentPosition() > left;
        });

        // The progress timer ticks every second; a tick a minute after the last report reports.
        LocalPlayerActivity.ProgressUpdateTask tick = playing.new ProgressUpdateTask();
        // Sets the last check back 61000 ms, so the next run sees more than a minute since then.
        tick.lastCheckTime -= 61000;
        tick.run();
        // The first entry is the report posted before the app started; the second is this tick's.
        TestEnv.idleUntil("the watch-time report", () -> backend.timeWatched().size() == 2);
        assertEquals("recording", backend.timeWatched().get(1).path("type").asText());
        assertEquals(id, backend.timeWatched().get(1).path("id").asText());
    }

    @Test
    public void keepsAndDeletesRecordings() throws Exception {
        // Gives two current recordings: the Salt and Smoke series episode and the programme on
        // ch-103.
        recordASeriesAndAProgramme();

        RecyclerView list = page(RecordingsBrowserFragment.class, 0);
        TestEnv.idleUntil("two recordings", () -> list.getChildCount() == 2);
        // The row's menu button opens the popup that tapPopupItem() reads.
        list.getChildAt(0).findViewById(R.id.menu).performClick();
        tapPopupItem(R.string.keep);
        // The app's row changes when the backend's answer reaches it, after the backend has it.
        String title = text(list.getChildAt(0), R.id.time);
        TestEnv.idleUntil("kept", () -> activity.getString(R.string.keep_confirm, title).equals(ShadowToast.getTextOfLatestToast()));
        // The backend now has keep set on the first current recording.
        assertTrue(json("GET", "record?filter=current", null).get(0).path("keep").asBoolean());
        list.getChildAt(0).findViewById(R.id.menu).performClick();
        tapPopupItem(R.string.dont_keep);
        TestEnv.idleUntil("no longer kept", () -> activity.getString(R.string.dont_keep_confirm, title).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(json("GET", "record?filter=current", null).get(0).path("keep").asBoolean());

        // A recording the backend no longer has: the error is shown and the row stays.
        String gone = json("GET", "record?filter=current", null).get(1).path("id").asText();
        request("DELETE", "record/" + gone, null);
        list.getChildAt(1).findViewById(R.id.menu).performClick();
        tapPopupItem(R.string.delete_recording);
        // The error toast names the missing recording's id.
        TestEnv.idleUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(gone));
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.menu).performClick();
        tapPopupItem(R.string.delete_recording);
        // The count stops at 1, not 0, because the row of the recording deleted behind the app's
        // back stays.
        TestEnv.idleUntil("deleted", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, json("GET", "record?filter=current", null).size());
    }

    @Test
    public void aRecordingScrolledAwayBeforeTheAnswerStillPlays() throws Exception {
        recordASeriesAndAProgramme();
        RecyclerView list = page(RecordingsBrowserFragment.class, 0);
        TestEnv.idleUntil("two recordings", () -> list.getChildCount() == 2);
        // Without an item animator, list changes take effect at once rather than through
        // animations.
        list.setItemAnimator(null);
        // The tap sends a request; the scroll below happens before its answer arrives.
        list.getChildAt(0).performClick();
        // On a short list the user scrolls the tapped row out of sight before the server answers.
        View shown = (View) list.getParent();
        // Shrinking the list's parent to one row's height makes scrolling to position 1 push row 0
        // out of view.
        shown.getLayoutParams().height = list.getChildAt(1).getHeight();
        shown.requestLayout();
        list.scrollToPosition(1);
        TestEnv.idleUntil("the player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The player still starts for a row that is no longer on screen.
        assertEquals(LocalPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheDvrBeforeTheServerAnswersStillDeletes() throws Exception {
        recordASeriesAndAProgramme();
        RecyclerView upcoming = page(UpcomingRecordingsBrowserFragment.class, 1);
        // pageList() finds these pages only if the pager has already created their views;
        // otherwise it throws.
        RecyclerView recordings = pageList(RecordingsBrowserFragment.class);
        RecyclerView series = pageList(SeriesRecordingsBrowserFragment.class);
        TestEnv.idleUntil("the recordings", () -> recordings.getChildCount() == 2 && series.getChildCount() == 1);
        // Count of scheduled rows before one is cancelled.
        int scheduled = upcoming.getAdapter().getItemCount();
        // Four requests are sent without waiting: cancel a scheduled recording, delete a
        // recording, stop the series after confirming, and play a recording.
        upcoming.getChildAt(0).performClick();
        tapPopupItem(R.string.dont_record);
        recordings.getChildAt(0).findViewById(R.id.menu).performClick();
        tapPopupItem(R.string.delete_recording);
        series.getChildAt(0).performClick();
        tapPopupItem(R.string.delete_series_recording);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        recordings.getChildAt(1).performClick();
        // Switching to Live TV removes the DVR tab before any answer comes back.
        activity.findViewById(R.id.bottom_navigation).findViewById(R.id.tab_livetv).performClick();
        // Runs the tab switch now, while the requests are still pending.
        activity.channelListFragment.getChildFragmentManager().executePendingTransactions();
        // The lists held from before the switch still receive the answers.
        TestEnv.idleUntil("the answers", () -> upcoming.getAdapter().getItemCount() == scheduled - 1
                && recordings.getAdapter().getItemCount() == 1 && series.getAdapter().getItemCount() == 0);
        // The backend agrees: one current recording and no series recording remain.
        assertEquals(1, json("GET", "record?filter=current", null).size());
        assertEquals(0, json("GET", "seriesRecordings", null).size());
    }

    @Test
    public void aFailedRefreshStopsEachSpinner() throws Exception {
        backend.grantDvrPlan(EMAIL);
        recordSeries("ch-101", "EP-HARBOR-001");
        page(UpcomingRecordingsBrowserFragment.class, 1);
        // With the backend stopped, every refresh that follows fails.
        backend.stop();
        List<SwipeRefreshLayout> spinners = new ArrayList<>();
        for (Fragment fragment : dvr().getChildFragmentManager().getFragments()) {
            // Each DVR page fragment has its own swipe-to-refresh layout.
            SwipeRefreshLayout spinner = fragment.getView().findViewById(R.id.swipeRefreshLayout);
            spinner.setRefreshing(true);
            // The refresh listener is a private field of SwipeRefreshLayout, read by reflection
            // and called as a swipe would call it.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(spinner, "mListener").onRefresh();
            spinners.add(spinner);
        }
        // One spinner for each of the three DVR pages.
        assertEquals(3, spinners.size());
        TestEnv.idleUntil("the spinners stopped", () -> spinners.stream().noneMatch(SwipeRefreshLayout::isRefreshing));
    }

    @Test
    public void cancelsAScheduledRecording() throws Exception {
        backend.grantDvrPlan(EMAIL);
        recordSeries("ch-101", "EP-HARBOR-001");
        // The backend's count of scheduled recordings, taken before the app starts.
        int scheduled = json("GET", "record?filter=upcoming", null).size();

        RecyclerView list = page(UpcomingRecordingsBrowserFragment.class, 1);
        TestEnv.idleUntil("scheduled rows", () -> list.getAdapter().getItemCount() == scheduled);
        // Rows show the programme title in the view with id time.
        assertEquals("Harbor Patrol", text(list.getChildAt(0), R.id.time));
        list.getChildAt(0).performClick();
        tapPopupItem(R.string.dont_record);
        TestEnv.idleUntil("cancelled", () -> list.getAdapter().getItemCount() == scheduled - 1);
        // The cancelled recording is gone from the backend too.
        assertEquals(scheduled - 1, json("GET", "record?filter=upcoming", null).size());
    }

    @Test
    public void editsAndStopsSeriesRecordings() throws Exception {
        backend.grantDvrPlan(EMAIL);
        recordSeries("ch-102", "EP-SALT-001");
        // Recorded from the search: the series has no channel.
        recordSeries("", "EP-HARBOR-001");

        // Page 2 of the pager is the series recordings.
        RecyclerView list = page(SeriesRecordingsBrowserFragment.class, 2);
        TestEnv.idleUntil("two series", () -> list.getChildCount() == 2);
        // The series on ch-102 names its channel; the one without a channel hides that field.
        assertEquals("Kitchen Channel", text(list.getChildAt(0), R.id.textView2));
        assertEquals("Harbor Patrol", text(list.getChildAt(1), R.id.time));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.textView2).getVisibility());
        list.getChildAt(1).performClick();
        tapPopupItem(R.string.edit_series_recording);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) edit.findViewById(R.id.episodes_to_keep_picker)).setValue(3);
        ((CheckBox) edit.findViewById(R.id.new_episodes_only_checkbox)).setChecked(true);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The edit is sent asynchronously; the wait ends once the second series has
        // maxEpisodesToKeep.
        TestEnv.idleUntil("edited", () -> json("GET", "seriesRecordings", null).get(1).has("maxEpisodesToKeep"));
        JsonNode harbor = json("GET", "seriesRecordings", null).get(1);
        assertEquals(2, harbor.path("maxEpisodesToKeep").asInt());
        assertTrue(harbor.path("newEpisodesOnly").asBoolean());

        list.getChildAt(1).performClick();
        tapPopupItem(R.string.delete_series_recording);
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) stop.findViewById(R.id.delete_recordings_checkbox)).setChecked(true);
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil("stopped", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, json("GET", "seriesRecordings", null).size());
        // No recording on the backend mentions the stopped series' id any more.
        assertFalse(json("GET", "record", null).toString().contains(harbor.path("id").asText()));
    }

    @Test
    public void recordsASeriesFromAChannelsUpcomingEpisode() throws Exception {
        backend.grantDvrPlan(EMAIL);
        startApp();
        AlertDialog dialog = recordSeriesFromMetroNews();
        ((NumberPicker) dialog.findViewById(R.id.episodes_to_keep_picker)).setValue(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestEnv.idleUntil("the series recording", () -> json("GET", "seriesRecordings", null).size() == 1);
        JsonNode series = json("GET", "seriesRecordings", null).get(0);
        assertEquals("Harbor Patrol", series.path("title").asText());
        assertEquals("ch-101", series.path("channelId").asText());
        assertEquals(3, series.path("maxEpisodesToKeep").asInt());
        int scheduled = json("GET", "record?filter=upcoming", null).size();
        // A series records several coming episodes, not only the one chosen.
        assertTrue(scheduled > 1);
        // The app's own store of recordings ends up with as many as the backend scheduled.
        TestEnv.idleUntil("the recordings in the app", () -> TvDataStore.recordingsByKey.size() == scheduled);
    }

    @Test
    public void withoutAPlanTheDvrOffersTheTrialAndNothingRecords() throws Exception {
        startApp();
        // Without a plan, the app's start opens the DVR upsell first.
        Intent upsell = shadowOf(activity).getNextStartedActivity();
        assertEquals(DvrUpsellPopupActivity.class.getName(), upsell.getComponent().getClassName());
        DvrUpsellPopupActivity popup = TestEnv.startActivity(DvrUpsellPopupActivity.class, upsell).get();
        assertNotNull(popup.findViewById(R.id.startTrial));
        // The skip action closes the upsell.
        shadowOf(popup).clickMenuItem(R.id.action_skip);
        assertTrue(popup.isFinishing());

        // Recording a series asks for the plan; its button opens the account page.
        recordSeriesFromMetroNews().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog plan = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dvr_plan_required_title), shadowOf(plan).getTitle().toString());
        plan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The plan dialog's button starts an activity whose data contains firebaseAuth, which is
        // taken as the account page.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().contains("firebaseAuth"));
        assertEquals(0, json("GET", "seriesRecordings", null).size());

        openDvrTab();
        TestEnv.idleUntil("the free-trial page", () -> activity.findViewById(R.id.startTrial) != null);
        // Without a plan the DVR tab shows the trial page instead of the pager.
        assertNull(activity.findViewById(R.id.viewpager));

        // The app's next start does not pop the upsell again.
        activity.finish();
        startApp();
        // On the second start the upsell intent does not come again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---------------------------------------------------------------------------------------------

    private void startApp() {
        // Started with no intent; ready once the channel list screen and the bottom navigation are
        // up.
        activity = TestEnv.startActivity(VideoBrowserActivity.class, null).get();
        TestEnv.idleUntil("the channel list", () -> activity.screen == VideoBrowserActivity.Screen.CHANNELLIST
                && activity.findViewById(R.id.bottom_navigation) != null);
        // The channels shown come from the app's channel sync.
        TestEnv.idleUntil("the channels", () -> activity.channelListFragment.contentFragment.recyclerView.getChildCount() > 0);
    }

    /** Plays Metro News and asks to record the series of its coming Harbor Patrol episode. */
    private AlertDialog recordSeriesFromMetroNews() {
        // The first channel row is Metro News; playing it starts the player with its upcoming
        // episodes.
        activity.channelListFragment.contentFragment.recyclerView.getChildAt(0).performClick();
        TestEnv.idleUntil("the player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        LocalPlayerActivity player = TestEnv.startActivity(LocalPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).get();
        EpisodeBrowserFragment upcoming = (EpisodeBrowserFragment) player.getSupportFragmentManager()
                .findFragmentById(R.id.upcomingEpisodes);
        TestEnv.idleUntil("the upcoming episodes", () -> upcoming.recyclerView.getChildCount() > 1);
        // Keeps the first row titled Harbor Patrol.
        View harbor = null;
        for (int i = 0; i < upcoming.recyclerView.getChildCount(); i++) {
            if (harbor == null && "Harbor Patrol".equals(text(upcoming.recyclerView.getChildAt(i), R.id.time))) {
                harbor = upcoming.recyclerView.getChildAt(i);
            }
        }
        harbor.findViewById(R.id.menu).performClick();
        tapPopupItem(R.string.record_series);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void openDvrTab() {
        activity.findViewById(R.id.bottom_navigation).findViewById(R.id.tab_dvr).performClick();
    }

    /** Starts the app, opens the DVR tab and the pager page index; returns its list once loaded. */
    private RecyclerView page(final Class<? extends Fragment> type, int index) {
        // Opens the whole app each time, so seeding must come before page().
        startApp();
        openDvrTab();
        TestEnv.idleUntil("the DVR pages", () -> activity.findViewById(R.id.viewpager) != null);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(index);
        // A one-slot array, because the lambda cannot assign a local variable.
        final RecyclerView[] list = new RecyclerView[1];
        TestEnv.idleUntil("the page's rows", () -> {
            // Cleared on each pass so that a view from an earlier pass is not kept.
            list[0] = null;
            for (Fragment fragment : dvr().getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.list);
                }
            }
            // Ends only when the page of that type has a view whose list holds rows.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** The list of the DVR page of this type, once its view exists. */
    private RecyclerView pageList(Class<? extends Fragment> type) {
        // Returns the first page of that type whose view exists.
        for (Fragment fragment : dvr().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("No DVR page " + type.getSimpleName());
    }

    private RecordingsFragment dvr() {
        // The DVR pages live in the channel list fragment's child fragment manager.
        for (Fragment fragment : activity.channelListFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof RecordingsFragment) {
                return (RecordingsFragment) fragment;
            }
        }
        throw new AssertionError("The DVR tab is not shown");
    }

    private void tapPopupItem(int title) {
        // The popup's menu is the first ListView found inside the latest popup window.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches each item's title with the string resource; performItemClick gets no view,
            // and i for both position and id.
            if (activity.getString(title).equals(String.valueOf(((MenuItem) items.getItem(i)).getTitle()))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test if no item has that title.
        fail("No menu item " + activity.getString(title));
    }

    /**
     * Depth-first search for the first view of the given type, or null; the generic counterpart of
     * TvStartTest's editText().
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // Throws if the row has no view with that id or it is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** With a DVR plan: the Salt and Smoke series on channel 102, and what is on 103 now. */
    private void recordASeriesAndAProgramme() throws Exception {
        backend.grantDvrPlan(EMAIL);
        recordSeries("ch-102", "EP-SALT-001");
        // PUT record with only a channel id records what is on ch-103 now.
        request("PUT", "record", "channelId=ch-103");
    }

    private void recordSeries(String channelId, String programId) throws Exception {
        // The episode parameter is a JSON object with programID, URL-encoded into the form body.
        request("POST", "seriesRecordings", "channelId=" + channelId + "&episode="
                + URLEncoder.encode("{\"programID\":\"" + programId + "\"}", "UTF-8"));
    }

    private JsonNode json(String method, String path, String body) throws Exception {
        // A new ObjectMapper each call parses the whole response body.
        return new ObjectMapper().readTree(request(method, path, body));
    }

    /** A request to the backend stand-in as the user, the way the app makes it. */
    private String request(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // The raw ID token for uid goes in the Authorization header.
        connection.setRequestProperty("Authorization", Identity.idToken(uid, false));
        if (body != null) {
            connection.setDoOutput(true);
            // A body starting with "{" is sent as JSON; any other as a form.
            connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 300 or more fails the test, with the method and path as its message.
        assertTrue(method + " " + path, connection.getResponseCode() < 300);
        // A response without a content type is taken as an empty body rather than read.
        return connection.getContentType() == null ? "" : new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
