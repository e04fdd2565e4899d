/*
 * Drives the TV app end to end against BackendStub. Each test starts a linked TV through the
 * private startTv, with or without a DVR plan, and opens a side-panel entry. It then clicks cards,
 * long-presses them and picks dialog entries. Results are checked in the app's views and
 * TvDataStore and in the backend's per-user state, read through recordings() and series(). Helpers
 * find views by text, by type or by card order by walking the view tree. waitForDialog hands over
 * each dialog and resets ShadowDialog, so the next wait only sees a newer one. Every action is
 * followed by idling the main looper, so its effects land before the next check.
 */
package com.milefen.android.androidtv;

import static com.milefen.android.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;

import app.analytics.ApiClient;
import app.analytics.ResultListener;
import app.analytics.ServerApi;
import app.browse.VodDetailsFragment;
import app.guide.TvDataStore;
import app.login.ScreenListener.Screen;
import app.search.SearchFragment;
import com.fasterxml.jackson.databind.JsonNode;
import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.stubs.backend.BackendStub;
import com.milefen.stubs.backend.Identity;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import vod.card.VodCardView;

/** The TV's DVR, VOD, search and settings, from the TV app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvContentTest {

    /**
     * The one account per test: startTv creates it, and recordings() and series() read the backend
     * state kept under it.
     */
    private static final String EMAIL = "tv@example.com";

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendStub backend;
    /**
     * Kept so a test can drive the TV activity's lifecycle directly, as the VOD test does with
     * pause().
     */
    private ActivityController<AndroidTVActivity> controller;
    private AndroidTVActivity tv;

    @After
    public void tearDown() {
        // Screens are closed before the backend stops, so their timers and threads end before the
        // server they call goes away.
        TestEnv.closeActivities();
        backend.stop();
    }

    @Test
    public void dvrListsPlaysAndManagesRecordings() {
        startTv(true);
        // The programme on ch-102 is recorded from its start: a recording made a moment ago has a
        // stream of a moment, which ends (back to the DVR) before the test can see it play.
        TvContentTest.<Recording>call(listener -> ServerApi.scheduleRecording("ch-102", TvDataStore.getCurrentEpisode("ch-102"), listener));
        // A second recording, on ch-101, so the DVR must show two rows.
        TvContentTest.<Recording>call(listener -> ServerApi.createRecording("ch-101", listener));
        sidePanel(R.string.dvr);
        // dvr() is null until the fragment has been added, hence the null check before the size.
        idleUntil("the recording rows", () -> dvr() != null && dvr().recordingsAdapter.size() == 2);
        DvrFragment dvr = dvr();
        assertEquals("Salt and Smoke", ((ListRow) dvr.recordingsAdapter.get(0)).getHeaderItem().getName());
        assertEquals("Used 0 of 20hr", dvr.capacityUsedTextView.getText().toString());
        assertEquals("0%", dvr.percentageUsedTextView.getText().toString());

        // Still airing: the player asks whether to start from the beginning or watch live.
        card(dvr.getView(), 0).performClick();
        // The negative button is pressed; the test only requires that the player then reaches
        // PLAYER with a media item.
        button(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
        idleUntil("the recording to play", () -> tv.state == Screen.PLAYER && tv.playerFragment.mediaItem != null);
        assertEquals("Salt and Smoke", tv.playerFragment.mediaItem.title);

        // The menu key is sent straight to onKeyDown, not through the window as TvGuideTest's
        // press does.
        tv.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idleUntil("the guide", () -> tv.navigator.visible);
        sidePanel(R.string.dvr);
        // dvr() != dvr demands a new fragment instance, so the two rows counted are the rebuilt
        // screen's and not the old one's.
        idleUntil("the DVR again", () -> dvr() != null && dvr() != dvr && dvr().recordingsAdapter.size() == 2);
        option(R.string.keep);
        // keep is read from the backend's state for the user, not from the UI.
        idleUntil("the kept recording", () -> recordings().get(0).path("keep").asBoolean());
        option(R.string.record_series);
        // The positive button confirms the series recording that the option offered.
        button(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil("the series recording", () -> series().size() == 1);
        // The options offer to edit the series once the app itself knows the recording belongs to it.
        idleUntil("the app's series recording", () -> TvDataStore.seriesRecordingsById.size() == 1
                && TvDataStore.recordingsByKey.values().stream().anyMatch(r -> r.getSeriesId() != null));
        option(R.string.edit_series_recording);
        Dialog edit = waitForDialog();
        // The check below expects newEpisodesOnly to be true, so this one click turns it on from
        // unchecked.
        edit.findViewById(R.id.new_episodes_only_checkbox).performClick();
        button(edit, DialogInterface.BUTTON_POSITIVE);
        idleUntil("the edited series recording", () -> series().get(0).path("newEpisodesOnly").asBoolean());
        // Snapshot of the last recordings sync, taken before the series is stopped; the wait below
        // compares against it to tell that a new sync has landed.
        final Long synced = TvDataStore.lastSyncTimestamps.get(TvDataStore.DataType.RECORDINGS);
        option(R.string.delete_series_recording);
        button(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil("the series recording stopped", () -> series().size() == 0);
        // Stopping the series syncs the app's recordings; an answer that came after the delete
        // below would bring the deleted recording back, so the user waits for it.
        idleUntil("the app's recordings", () -> !synced.equals(TvDataStore.lastSyncTimestamps.get(TvDataStore.DataType.RECORDINGS)));
        // The series' dropped episodes are gone from the DVR screen's recordings too.
        assertEquals(TvDataStore.recordingsByKey.size(), dvr().currentRecordings.size());
        option(R.string.delete_recording);
        // One of the two recordings is left, both in the backend and in the DVR's rows.
        idleUntil("the recording deleted", () -> recordings().size() == 1 && dvr().recordingsAdapter.size() == 1);
    }

    @Test
    public void dvrWithoutAPlanShowsThePlanDialog() {
        startTv(false);
        sidePanel(R.string.dvr);
        // The title is read through the dialog's shadow.
        assertEquals(context.getString(R.string.dvr_plan_required_title), String.valueOf(shadowOf(waitForDialog()).getTitle()));
        // Without a plan the DVR fragment is never added under its tag.
        assertNull(dvr());
    }

    @Test
    public void vodBrowsesOpensASubPageComesBackAndPlays() {
        startTv(false);
        sidePanel(R.string.vod);
        // The same fragment instance is checked for the whole test, so it is captured once for the
        // lambdas.
        final VodDetailsFragment vod = tv.vodFragment;
        idleUntil("the first page", () -> vod.titleView != null && "The Lighthouse Keeper".contentEquals(vod.titleView.getText()));
        assertEquals("2018", vod.yearView.getText().toString());

        // The third card in layout order opens a sub-page, pushing one entry on pageStack.
        card(vod.getView(), 2).performClick();
        idleUntil("the sub-page", () -> vod.pageStack.size() == 1 && "Season 1 Episode 1: Tides".contentEquals(vod.episodeInfoView.getText()));
        // Back pops the sub-page; the TV must stay in the VOD state with an empty stack.
        tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil("the first page again", () -> tv.state == Screen.VOD && vod.pageStack.isEmpty()
                && "The Lighthouse Keeper".contentEquals(vod.titleView.getText()));

        // The first card is the title itself, which starts the player.
        card(vod.getView(), 0).performClick();
        idleUntil("the title to play", () -> tv.state == Screen.PLAYER && tv.playerFragment.mediaItem != null);
        assertEquals("vod-lighthouse", tv.playerFragment.mediaItem.id);
        // This user has no DVR plan, and playing VOD must not ask for one.
        assertNull("no DVR-plan dialog", ShadowDialog.getLatestDialog());
        // The player loads the title's playlist on its own thread before it plays.
        idleUntil("the title playing", () -> {
            // Each round moves the looper clock one second so the player's position can advance,
            // while idleUntil's real sleeps let the playlist thread finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return tv.playerFragment.playerView.getPlayer().getCurrentPosition() > 0;
        });
        // 98 minutes × 60000 ms = 5,880,000 ms.
        assertEquals("the title's 1h 38m", 98 * 60000L, tv.playerFragment.playerView.getPlayer().getDuration());
        // Pausing the activity is the step after which a watch-time report is awaited.
        controller.pause();
        idleUntil("the watch time", () -> !backend.timeWatched().isEmpty());
        JsonNode report = backend.timeWatched().get(0);
        assertEquals("vod", report.path("type").asText());
        assertEquals("vod-lighthouse", report.path("id").asText());
        // The title played, so the reported position is past zero.
        assertTrue(report.path("position").asLong() > 0);
    }

    @Test
    public void vodShowsThePageOpenLastAndHidesTheIndicatorOnAFailure() throws Exception {
        startTv(false);
        sidePanel(R.string.vod);
        final VodDetailsFragment vod = tv.vodFragment;
        idleUntil("the first page", () -> vod.titleView != null && "The Lighthouse Keeper".contentEquals(vod.titleView.getText()));
        card(vod.getView(), 2).performClick();
        idleUntil("the sub-page", () -> vod.pageStack.size() == 1 && "Season 1 Episode 1: Tides".contentEquals(vod.episodeInfoView.getText()));
        tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil("the first page again", () -> vod.pageStack.isEmpty() && "The Lighthouse Keeper".contentEquals(vod.titleView.getText()));

        // The sub-page again, from the cache: the user goes back before its quiet refresh is shown,
        // and the backend is gone from then on.
        card(vod.getView(), 2).performClick();
        // The dispatcher of the app's Retrofit client is watched to tell when its HTTP calls are
        // done; this assumes the call factory is an OkHttpClient.
        final Dispatcher calls = ((OkHttpClient) ApiClient.apiRetrofit.callFactory()).dispatcher();
        // This waits in real time without idling the main looper: the sub-page's refresh request
        // completes, but its result stays queued on the main thread and is not shown before back
        // is pressed.
        while (calls.runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        // From here on, every request the app makes fails.
        backend.stop();
        tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The first page's rows come back at once with the backend gone, so they come from the
        // cache.
        assertEquals("Featured", ((ListRow) vod.browseFragment.getAdapter().get(0)).getHeaderItem().getName());
        idleUntil("the first page's cards", () -> card(vod.getView(), 0) != null);

        // A title to play, which the backend can't give now: the waiting indicator goes with the error.
        card(vod.getView(), 0).performClick();
        // The indicator appears synchronously on the click, before any answer.
        assertEquals(View.VISIBLE, vod.waitingIndicator.getVisibility());
        // idleUntil also idles the main looper, so once the failed call ends, its error handling
        // has run before the next assert.
        idleUntil("the failed playback request", () -> calls.runningCallsCount() == 0);
        assertEquals(View.GONE, vod.waitingIndicator.getVisibility());
    }

    @Test
    public void searchFindsEpisodesAndRecordsTheSeries() {
        startTv(true);
        // The guide's search orb opens the search screen.
        tv.navigator.orbView.performClick();
        idleUntil("the search screen", () -> tv.state == Screen.SEARCH && tv.searchFragment.getView() != null);
        final SearchFragment search = tv.searchFragment;
        // "zzz" matches nothing, which yields a single row with the no-result header.
        search.setSearchQuery("zzz", true);
        idleUntil("the empty result", () -> search.rowsAdapter.size() == 1);
        assertEquals(context.getString(R.string.search_result_no_result), ((ListRow) search.rowsAdapter.get(0)).getHeaderItem().getName());

        search.setSearchQuery("salt", true);
        // "salt" matches; waiting for a non-empty first row avoids reading the earlier empty
        // result.
        idleUntil("the episodes", () -> ((ListRow) search.rowsAdapter.get(0)).getAdapter().size() > 0);
        ImageCardView first = card(search.getView(), 0);
        assertEquals("Salt and Smoke", first.getTitleText().toString());
        first.performClick();
        // Clicking an episode offers a series recording, and the positive button accepts it.
        button(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil("the series recording", () -> series().size() == 1);
        assertEquals("Salt and Smoke", series().get(0).path("title").asText());
    }

    @Test
    public void settingsOpensProvidersAndRecordingListsAndCancelsAnUpcomingRecording() {
        startTv(true);
        // Index 1 of ch-103's episodes, in the order the store iterates them; its title is what
        // the upcoming list is searched for later.
        final Episode next = new ArrayList<>(TvDataStore.getEpisodes("ch-103")).get(1);
        TvContentTest.<Recording>call(listener -> ServerApi.scheduleRecording("ch-103", next, listener));
        sidePanel(R.string.settings);
        // Robolectric does not launch started activities itself, so the intent is taken from the
        // shadow and built by hand; this also puts the screen on the close list.
        SettingsActivity settings = TestEnv.startActivity(SettingsActivity.class, shadowOf(tv).getNextStartedActivity()).get();

        settings.findViewById(R.id.settings_providers).performClick();
        final View providers = TestEnv.startActivity(MVPDSelectorActivity.class, shadowOf(settings).getNextStartedActivity())
                .get().getWindow().getDecorView();
        // The provider list loads asynchronously, so the name is polled for.
        idleUntil("the providers", () -> find(providers, "Riverside TV") != null);
        settings.findViewById(R.id.settings_series_recordings).performClick();
        assertNotNull(TestEnv.startActivity(LeanbackGenericListActivity.class, shadowOf(settings).getNextStartedActivity())
                .get().findViewById(R.id.series_recordings_fragment));

        settings.findViewById(R.id.settings_upcoming_recordings).performClick();
        final LeanbackGenericListActivity list = TestEnv.startActivity(LeanbackGenericListActivity.class,
                shadowOf(settings).getNextStartedActivity()).get();
        idleUntil("the upcoming recording", () -> find(list.getWindow().getDecorView(), next.getTitle()) != null);
        View row = find(list.getWindow().getDecorView(), next.getTitle());
        // Walks up from the title's TextView to the first ancestor with a click listener, which is
        // the row that opens the options.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // From the row's options dialog, the delete entry is picked.
        pick(waitForDialog(), R.string.delete_recording);
        // The empty view shows once the last upcoming recording is gone.
        idleUntil("the cancelled recording", () -> recordings().size() == 0
                && list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------------------------------------

    /** From the launcher: a linked TV (its saved token) of a user signed in to a TV provider. */
    private void startTv(boolean dvrPlan) {
        // A fresh backend, and cleared app data, for each test.
        backend = TestEnv.startBackend();
        // The uid is what startTv writes into the saved token, which makes the TV count as linked
        // to this user.
        String uid = Identity.createUser(EMAIL, "secret1");
        // The session with a TV provider is what lets the guide load channels.
        backend.addProviderSession(EMAIL, "acme-cable");
        if (dvrPlan) {
            backend.grantDvrPlan(EMAIL);
        }
        controller = TestEnv.startTv(uid);
        tv = controller.get();
        // The host's part: the intro video plays to its end.
        shadowOf(tv.oobeFragment.loadingVideo).getOnCompletionListener().onCompletion(null);
        // All three must hold: the guide state, the navigator shown, and a signed-in user, which
        // the DVR and VOD paths read.
        idleUntil("the guide", () -> tv.state == Screen.PROGRAM_GUIDE && tv.navigator.visible && ServerApi.currentUser != null);
    }

    /** Runs a backend call of the app and waits for its result. */
    private static <T> void call(Consumer<ResultListener<T>> request) {
        // Filled by onSuccess; the wait below ends on the first result.
        final List<T> results = new ArrayList<>();
        request.accept(new ResultListener<T>() {
            @Override
            public void onSuccess(T res) {
                results.add(res);
            }

            @Override
            public void onFailure(String errMsg) {
                // A failure fails the test instead of leaving the wait to time out.
                throw new AssertionError(errMsg);
            }
        });
        idleUntil("the backend", () -> !results.isEmpty());
    }

    private DvrFragment dvr() {
        // Null until the DVR panel has been opened, and it stays null when the user has no plan.
        return (DvrFragment) tv.getFragmentManager().findFragmentByTag("DVR");
    }

    private JsonNode recordings() {
        // Jackson's path never returns null: a missing field gives a missing node whose size() is
        // 0, which the "size() == 0" checks rely on.
        return backend.state(EMAIL).path("recordings");
    }

    private JsonNode series() {
        return backend.state(EMAIL).path("seriesRecordings");
    }

    private void sidePanel(int labelId) {
        // The label is matched depth-first against the navigator's text views; the first match is
        // clicked.
        View row = find(tv.navigator, context.getString(labelId));
        assertNotNull(row);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on the DVR's first card, then an entry of the recording-options list. */
    private void option(int entryId) {
        // The rows fill asynchronously, so the first card is waited for before the long press.
        idleUntil("the card", () -> card(dvr().getView(), 0) != null);
        card(dvr().getView(), 0).performLongClick();
        pick(waitForDialog(), entryId);
    }

    private void pick(Dialog dialog, int entryId) {
        // The options list is the first ListView in the dialog's view tree.
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are compared as strings with the resource text, so the adapter's items must
            // equal those strings.
            if (context.getString(entryId).equals(list.getAdapter().getItem(i))) {
                // Position and id are both given as i.
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The error names the missing entry, to show which option the dialog lacked.
        throw new AssertionError("no entry " + context.getString(entryId));
    }

    private static Dialog waitForDialog() {
        // The dialog must be showing, not just created.
        idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reset so that the next wait cannot return this dialog again; for example, after
        // option(R.string.record_series) it gets the confirmation, not the options list.
        ShadowDialog.reset();
        return dialog;
    }

    private static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The index-th card under root, in layout order. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T card(View root, int index) {
        List<View> cards = new ArrayList<>();
        collect(root, cards);
        // Null when there are too few cards: index 2 with two cards gives null, which the wait
        // conditions test for.
        return index < cards.size() ? (T) cards.get(index) : null;
    }

    private static void collect(View view, List<View> out) {
        // The walk stops at a card and does not descend into it, so each card is counted once.
        if (view instanceof ImageCardView || view instanceof VodCardView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares the displayed text, whatever CharSequence type it is held in.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test is in the loop guard, so a plain view runs no iterations; a parent
        // is checked before its children, in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The first match in pre-order is returned, so an outer view wins over a nested one of the
        // same type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
