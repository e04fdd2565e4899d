/*
 * Robolectric tests that drive TvDataStore against a backend stub started fresh for each test.
 * They sign users up through FirebaseAuth and write through ServerApi before syncing.
 * TvDataStore's state is static, so syncAll clears the maps it checks before each sync, and every
 * wait polls with idleUntil until the asynchronous work has landed. The tests cover a full sync
 * and its reload from the Paper cache, backend writes showing up on the next sync, pruning of old
 * cached days, failures with no backend, and per-user favourites.
 */
package app.guide;

import static com.milefen.android.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.analytics.ApiClient;
import app.analytics.ApiResponseCallback;
import app.analytics.ChannelGuideFetchTask;
import app.analytics.GuideFetchTask;
import app.analytics.RecordingsFetchTask;
import app.analytics.ResultListener;
import app.analytics.SeriesRecordingsFetchTask;
import app.analytics.ServerApi;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.milefen.android.TestEnv;
import com.milefen.stubs.backend.BackendStub;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.paperdb.Paper;
import json.mapper.ObjectMapperProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;

/** Sync of the guide and DVR data from the backend, and what a fresh start reads back. */
@RunWith(RobolectricTestRunner.class)
public class TvDataStoreSyncTest {

    private BackendStub backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
        ServerApi.init(context);
        ApiClient.configure(context, false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void signUp(String email) throws Exception {
        // Every test user shares this password; a failed or duplicate sign-up fails the assertion
        // below rather than going unnoticed.
        final Task<?> task = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idleUntil("the sign-up", task::isComplete);
        assertTrue(task.isSuccessful());
    }

    /**
     * Runs a Retrofit call through the app's ApiResponseCallback and waits, by idling, until one
     * answer arrives; the returned list holds that answer first.
     */
    private static <T> List<Object> call(Call<T> call) {
        final List<Object> result = new ArrayList<>();
        call.enqueue(new ApiResponseCallback<T>(new ResultListener<T>() {
            @Override
            public void onSuccess(T res) {
                // A null body is stored as "ok", so a successful empty answer still ends the wait
                // below.
                result.add(res == null ? "ok" : res);
            }

            @Override
            public void onFailure(String errMsg) {
                // Failures are stored too, so the wait ends and the assertion below prints the
                // backend's message instead of timing out.
                result.add(new AssertionError(errMsg));
            }
        }));
        idleUntil("the backend's answer", () -> !result.isEmpty());
        assertFalse(String.valueOf(result.get(0)), result.get(0) instanceof AssertionError);
        return result;
    }

    /**
     * Runs a sync of DataType.ALL and returns only once favourites, programmes, channels,
     * recordings and series recordings have all arrived.
     */
    private static void syncAll() {
        // Clearing these first means the timestamp checks in the wait, and the tests' recording
        // and favourite assertions, see only what this sync brought.
        TvDataStore.lastSyncTimestamps.clear();
        TvDataStore.favoriteChannelIds.clear();
        TvDataStore.recordingsByKey.clear();
        TvDataStore.seriesRecordingsById.clear();
        final AtomicBoolean favourites = new AtomicBoolean();
        TvDataStore.DataListener favouritesListener = () -> favourites.set(true);
        // Listeners are added before the sync starts so an early notification is not missed, and
        // removed at the end so repeated syncAll calls don't stack them.
        TvDataStore.addListener(TvDataStore.DataType.FAVORITE_CHANNELS, favouritesListener);
        // The last programme batch tells PROGRAMS' listeners once every batch is merged.
        final AtomicBoolean merged = new AtomicBoolean();
        TvDataStore.DataListener programmesListener = () -> merged.set(everyChannelHasProgrammes());
        TvDataStore.addListener(TvDataStore.DataType.PROGRAMS, programmesListener);
        TvDataStore.sync(TvDataStore.DataType.ALL, true);
        idleUntil("the sync", () -> favourites.get() && merged.get() && TvDataStore.initialized.get() && !TvDataStore.channelIdsByNumber.isEmpty()
                && TvDataStore.lastSyncTimestamps.containsKey(TvDataStore.DataType.RECORDINGS)
                && TvDataStore.lastSyncTimestamps.containsKey(TvDataStore.DataType.SERIES_RECORDINGS)
                && !TvDataStore.getEpisodes("ch-101").isEmpty() && TvDataStore.getEpisodes("ch-101").size() > 1);
        TvDataStore.removeListener(TvDataStore.DataType.FAVORITE_CHANNELS, favouritesListener);
        TvDataStore.removeListener(TvDataStore.DataType.PROGRAMS, programmesListener);
    }

    /**
     * True only when at least one channel exists and each has two or more episodes; for example,
     * five channels with one holding a single episode gives false.
     */
    private static boolean everyChannelHasProgrammes() {
        for (Long number : TvDataStore.getChannelNumbers()) {
            if (TvDataStore.getEpisodes(TvDataStore.getChannelByNumber(number).getId()).size() < 2) {
                return false;
            }
        }
        return !TvDataStore.getChannelNumbers().isEmpty();
    }

    @Test
    public void signedInUserSyncsAndAFreshStartReadsTheSavedData() throws Exception {
        signUp("ann@example.com");
        backend.grantDvrPlan("ann@example.com");
        // The favourite is written straight to the backend, so TvDataStore learns of it only
        // through the sync.
        call(ServerApi.service.updateFavoriteChannel("ch-102"));
        final User[] user = new User[1];
        ServerApi.fetchUser(new ResultListener<User>() {
            @Override
            public void onSuccess(User res) {
                user[0] = res;
            }

            // onFailure does nothing, so a failed fetch shows up only as the wait below not
            // finishing.
            @Override
            public void onFailure(String errMsg) {
            }
        });
        idleUntil("the user", () -> user[0] != null);
        final Recording[] made = new Recording[1];
        ServerApi.createRecording("ch-101", new ResultListener<Recording>() {
            @Override
            public void onSuccess(Recording res) {
                made[0] = res;
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
        idleUntil("the recording", () -> made[0] != null);

        syncAll();
        // The sync's own wait does not check these, so they are waited for here; exactly one
        // recording, the one made above, is expected.
        idleUntil("favourites and recordings", () -> TvDataStore.isFavorite("ch-102") && TvDataStore.recordingsByKey.size() == 1);
        // Channel number 1 maps to ch-101, and the stub serves five channels.
        assertEquals("ch-101", TvDataStore.getChannelByNumber(1).getId());
        assertEquals(5, TvDataStore.getChannelNumbers().size());
        assertNotNull(TvDataStore.getCurrentEpisode("ch-101"));
        assertFalse(TvDataStore.isFavorite("ch-101"));

        // A second sync within the day finds the same channels: their numbers stay, nobody is told.
        final AtomicInteger channelChanges = new AtomicInteger();
        TvDataStore.addListener(TvDataStore.DataType.CHANNELS, channelChanges::incrementAndGet);
        // Keeping the map itself, not a copy, lets assertSame below prove the second sync left
        // channelIdsByNumber in place instead of replacing it.
        Map<Long, String> numbers = TvDataStore.channelIdsByNumber;
        // Resetting initialized gives the wait below a flag that only this sync can set again.
        TvDataStore.initialized.set(false);
        TvDataStore.sync(TvDataStore.DataType.PROGRAMS, false);
        idleUntil("the second sync", TvDataStore.initialized::get);
        assertSame(numbers, TvDataStore.channelIdsByNumber);
        assertEquals(0, channelChanges.get());

        // A listener may remove itself when it is told; the others are still told.
        final AtomicBoolean secondTold = new AtomicBoolean();
        TvDataStore.addListener(TvDataStore.DataType.FAVORITE_CHANNELS, new TvDataStore.DataListener() {
            @Override
            public void onChanged() {
                TvDataStore.removeListener(TvDataStore.DataType.FAVORITE_CHANNELS, this);
            }
        });
        TvDataStore.addListener(TvDataStore.DataType.FAVORITE_CHANNELS, () -> secondTold.set(true));
        TvDataStore.removeFavorite("ch-105");
        // This is asserted with no wait, so removeFavorite must call the listeners before it
        // returns.
        assertTrue(secondTold.get());

        // What PersistTask saved comes back after a restart with an empty memory.
        idleUntil("the saved data", () -> Paper.book().<Map<?, ?>>read("channelIds", new HashMap<>()).size() == 5
                && Paper.book().<Map<?, ?>>read("recordings", new HashMap<>()).size() == 1
                && Paper.book("channelEpisodes").read(TvDataStore.dateFormatter.print(System.currentTimeMillis()),
                        new HashMap<String, SortedSet<Episode>>()).getOrDefault("ch-101", new TreeSet<>()).size() > 1);
        // Dropping these maps and storeOpened makes init act as a fresh start, so channels,
        // recordings and episodes can only come back from the Paper books checked above: five
        // channel ids, one recording, and today's ch-101 episodes keyed by dateFormatter.
        TvDataStore.channelsById.clear();
        TvDataStore.channelIdsByNumber.clear();
        TvDataStore.episodesByChannel.clear();
        TvDataStore.recordingsByKey.clear();
        TvDataStore.storeOpened.set(false);
        TvDataStore.init(context);
        idleUntil("the cached data", () -> TvDataStore.channelIdsByNumber.size() == 5
                && TvDataStore.recordingsByKey.size() == 1 && TvDataStore.getEpisodes("ch-101").size() > 1);
        // The stub's title for channel 1 must survive the restart along with its number.
        assertEquals("Metro News", TvDataStore.getChannelByNumber(1).getTitle());
    }

    @Test
    public void writesThroughServerApiChangeTheNextSync() throws Exception {
        signUp("ben@example.com");
        backend.grantDvrPlan("ben@example.com");
        call(ServerApi.service.updateFavoriteChannel("ch-103"));

        syncAll();
        assertTrue(TvDataStore.isFavorite("ch-103"));
        // Nothing was recorded for this user, so both DVR maps stay empty after the sync.
        assertTrue(TvDataStore.recordingsByKey.isEmpty());
        assertTrue(TvDataStore.seriesRecordingsById.isEmpty());

        // last() is the greatest episode by the set's ordering; it is sent as JSON written by the
        // app's shared mapper.
        Episode episode = TvDataStore.getEpisodes("ch-102").last();
        call(ServerApi.service.removeFavoriteChannel("ch-103"));
        Map<String, String> series = new HashMap<>();
        series.put("channelId", "ch-102");
        series.put("episode", ObjectMapperProvider.getMapper().writeValueAsString(episode));
        // All form values are strings, including the false flag.
        series.put("newEpisodesOnly", "false");
        call(ServerApi.service.addSeriesRecording(series));
        syncAll();
        // syncAll does not wait on these counts, so they are polled here; with nothing recorded
        // directly, any recording must come from the series.
        idleUntil("the series and its recordings", () -> TvDataStore.seriesRecordingsById.size() == 1
                && !TvDataStore.recordingsByKey.isEmpty());
        assertFalse(TvDataStore.isFavorite("ch-103"));

        Recording recording = TvDataStore.recordingsByKey.values().iterator().next();
        // The count is copied into a local so the lambda below compares against a fixed value; for
        // example, 3 before means the wait ends at 2.
        int before = TvDataStore.recordingsByKey.size();
        call(ServerApi.service.deleteRecording(recording.getId()));
        syncAll();
        idleUntil("the deleted recording gone", () -> TvDataStore.recordingsByKey.size() == before - 1);
    }

    @Test
    public void aStartWithOnlyOldWeeksCachedIsReady() {
        // Paper must be initialised before this test writes its book, since TvDataStore.init has
        // not run yet.
        Paper.init(context);
        // A cached guide day far in the past, holding an empty channel map.
        Paper.book("channelEpisodes").write("20200101", new HashMap<String, SortedSet<Episode>>());
        TvDataStore.initialized.set(false);
        TvDataStore.storeOpened.set(false);
        TvDataStore.init(context);
        idleUntil("the cache read", TvDataStore.initialized::get);
        // init must still reach initialized and leave the episode book with no keys, so the old
        // day has been deleted.
        assertTrue(Paper.book("channelEpisodes").getAllKeys().isEmpty());
    }

    @Test
    public void requestsThatCannotReachTheBackendFail() {
        // Stopping the stub first makes every request below fail.
        backend.stop();
        final List<String> failures = new ArrayList<>();
        ResultListener listener = new ResultListener<Object>() {
            @Override
            public void onSuccess(Object res) {
            }

            @Override
            public void onFailure(String errMsg) {
                failures.add(errMsg);
            }
        };
        // Each task runs on the test thread and the failures are compared right after with no
        // idling, so every task must report before run() returns.
        new RecordingsFetchTask(listener).run();
        new SeriesRecordingsFetchTask(listener).run();
        new GuideFetchTask(listener).run();
        new ChannelGuideFetchTask(Collections.singletonList("ch-101"), listener).run();
        // Both guide tasks report the same message.
        assertEquals(Arrays.asList("Failed to load recordings", "Failed to load series recordings",
                "Failed to load guide", "Failed to load guide"), failures);
    }

    @Test
    public void usersSeeTheirOwnFavouritesAndNoTokenIsRefused() throws Exception {
        signUp("cat@example.com");
        // The favourite belongs to the first user only; the second user's sync must not show it.
        call(ServerApi.service.updateFavoriteChannel("ch-104"));
        FirebaseAuth.getInstance().signOut();
        signUp("dan@example.com");
        syncAll();
        assertFalse(TvDataStore.isFavorite("ch-104"));

        // With nobody signed in, the backend answers Unauthorized, and the failed request must
        // leave no user signed in.
        FirebaseAuth.getInstance().signOut();
        final String[] failure = new String[1];
        TvDataStore.fetchFavoriteChannels(new ResultListener<String>() {
            @Override
            public void onSuccess(String res) {
            }

            @Override
            public void onFailure(String errMsg) {
                failure[0] = errMsg;
            }
        });
        idleUntil("the refusal", () -> failure[0] != null);
        assertEquals("Unauthorized", failure[0]);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
