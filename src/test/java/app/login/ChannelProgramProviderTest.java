/*
 * Checks that ChannelProgramProvider, started as a Robolectric service, lists every channel
 * TvDataStore holds and, for each channel, as many programmes as the store has episodes. The store
 * is filled by a real sync against a backend stub before the service is created. A second part
 * replaces one channel's episodes with a single hand-made one, to check that a UTC air time keeps
 * its instant under another default time zone.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.tv.TvContract;
import android.text.format.DateUtils;

import org.robolectric.RuntimeEnvironment;

import app.analytics.ApiClient;
import app.analytics.ServerApi;
import app.guide.TvDataStore;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;
import com.google.firebase.auth.FirebaseAuth;
import com.milefen.android.TestEnv;
import com.milefen.stubs.backend.BackendStub;
import com.obtera.milefen.common.model.Episode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ChannelProgramProviderTest {
    private BackendStub backend;

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listsTheStoresChannelsWithTheirProgrammes() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("tv@example.com", "secret1");
        ServerApi.init(RuntimeEnvironment.getApplication());
        ApiClient.configure(RuntimeEnvironment.getApplication(), false);
        // The last programme batch tells PROGRAMS' listeners once every batch is merged.
        final AtomicBoolean merged = new AtomicBoolean();
        TvDataStore.addListener(TvDataStore.DataType.PROGRAMS, () -> merged.set(everyChannelHasProgrammes()));
        TvDataStore.sync(TvDataStore.DataType.PROGRAMS, true);
        TestEnv.idleUntil("the guide in the data store", merged::get);

        // setupService builds the service and calls onCreate before the calls below.
        ChannelProgramProvider service = Robolectric.setupService(ChannelProgramProvider.class);
        List<Channel> channels = service.getChannels();
        assertEquals(TvDataStore.getChannelNumbers().size(), channels.size());

        long now = System.currentTimeMillis();
        for (Channel channel : channels) {
            // The provider puts the store's channel number in originalNetworkId, which maps each
            // listed channel back to its store id.
            String channelId = TvDataStore.getChannelByNumber(channel.getOriginalNetworkId()).getId();
            List<Program> programs = service.getProgramsForChannel(
                    TvContract.buildChannelUri(channel.getOriginalNetworkId()), channel, now, now + DateUtils.DAY_IN_MILLIS);
            assertTrue(programs.size() > 1);
            // Equal counts mean every stored episode of the channel becomes a programme, with none
            // dropped or merged.
            assertEquals(TvDataStore.getEpisodes(channelId).size(), programs.size());
        }

        // An air time in UTC with a trailing 'Z' starts at that UTC time, whatever the device's zone.
        TimeZone deviceZone = TimeZone.getDefault();
        // New York is UTC-5 in January, so reading 23:30 as local time would give 04:30 UTC the
        // next day, five hours late, which the assertion rejects.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Episode episode = new Episode();
            episode.setTitle("Late Show");
            episode.setAirTime("2020-01-01T23:30:00.000Z");
            episode.setDuration(30);
            Channel first = channels.get(0);
            // The hand-made episode becomes the channel's only one, so it must be programs.get(0),
            // even though its 2020 air time lies outside the requested window.
            TvDataStore.episodesByChannel.put(TvDataStore.getChannelByNumber(first.getOriginalNetworkId()).getId(),
                    new TreeSet<>(Collections.singleton(episode)));
            List<Program> programs = service.getProgramsForChannel(
                    TvContract.buildChannelUri(first.getOriginalNetworkId()), first, now, now + DateUtils.DAY_IN_MILLIS);
            assertEquals(Instant.parse("2020-01-01T23:30:00Z").toEpochMilli(), programs.get(0).getStartTimeUtcMillis());
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(deviceZone);
        }
    }

    private static boolean everyChannelHasProgrammes() {
        // An empty channel list returns false, so an unsynced store never counts as merged.
        if (TvDataStore.getChannelNumbers().isEmpty()) return false;
        for (Long number : TvDataStore.getChannelNumbers()) {
            if (TvDataStore.getEpisodes(TvDataStore.getChannelByNumber(number).getId()).size() < 2) return false;
        }
        return true;
    }
}
