/*
 * Robolectric phone tests of playback without Play services, against a backend stub built per test
 * instance. The first test signs in through TestEnv.startPhone with a provider session, taps the
 * first channel and starts the LocalPlayerActivity whose intent the home screen issued, then
 * checks local playback and the MediaInfo the player builds for casting. The second starts the
 * player directly with a media bundle whose stream URL ends in .ism and expects playback to end
 * idle. Teardown closes activities and signs out before stopping the backend.
 */
package com.milefen.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.TvDataStore;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.firebase.auth.FirebaseAuth;
import com.milefen.android.TestEnv;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;
import com.milefen.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Cast on a phone without Play services: no cast button, local playback; the cast media info. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CastTest {
    private static final String EMAIL = "cast.user@example.com";

    /**
     * JUnit makes a new instance for each test method, so each test gets its own backend.
     */
    private final BackendStub backend = TestEnv.startBackend();

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        FirebaseAuth.getInstance().signOut();
        backend.stop();
    }

    @Test
    public void withoutPlayServicesAChannelPlaysHereAndItsCastMediaIsBuilt() {
        VideoBrowserActivity home = TestEnv.startPhone(backend, EMAIL, "acme-cable");
        TestEnv.idleUntil("the cast menu item", () -> home.mediaRouteMenuItem != null);
        // The cast item exists in the menu but stays hidden.
        assertFalse(home.mediaRouteMenuItem.isVisible());

        RecyclerView channels = home.channelListFragment.contentFragment.recyclerView;
        TestEnv.idleUntil("the channels", () -> channels.getChildCount() > 0);
        channels.getChildAt(0).performClick();
        // Any other activity started first is taken off the queue and the wait goes on; it ends
        // only when the next started intent is the player's.
        TestEnv.idleUntil("the player", () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(LocalPlayerActivity.class.getName())) {
                shadowOf(home).getNextStartedActivity(); // the DVR offer, shown once after sign-in
                return false;
            }
            return next != null;
        });
        // Robolectric does not launch started activities, so the test starts the player from the
        // intent the home screen issued.
        LocalPlayerActivity player = TestEnv.startActivity(LocalPlayerActivity.class,
                shadowOf(home).getNextStartedActivity()).get();
        // Runs the player's queued start work on the main looper before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.mediaRouteMenuItem.isVisible());
        assertEquals(LocalPlayerActivity.PlaybackTarget.LOCAL, player.playbackTarget);
        assertEquals(LocalPlayerActivity.PlaybackState.PLAYING, player.playbackState);

        MediaInfo info = player.buildMediaInfo();
        assertEquals("Metro News", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The image is the thumbnail of ch-101, so the first channel row is Metro News on ch-101.
        assertEquals(TvDataStore.getChannel("ch-101").getThumb(), info.getMetadata().getImages().get(0).getUrl().toString());
        // The cast content id is the player's movie URL string as it stands.
        assertEquals(player.media.movieUrls, info.getContentId());
    }

    @Test
    public void aStreamOfATypeThePlayerCantPlayEndsWithAnError() {
        // A media bundle with title and movie-urls; shouldStart asks the player to begin at once.
        Bundle media = new Bundle();
        media.putString("title", "Metro News");
        media.putString("movie-urls", backend.baseUrl() + "streams/channel/ch-101.ism");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPlayerActivity.class)
                .putExtra("media", media).putExtra("shouldStart", true);
        LocalPlayerActivity player = TestEnv.startActivity(LocalPlayerActivity.class, intent).get();
        // After the error the player is IDLE and its progress bar is hidden.
        TestEnv.idleUntil("the error", () -> player.playbackState == LocalPlayerActivity.PlaybackState.IDLE);
        assertEquals(View.GONE, player.progressBar.getVisibility());
    }
}
