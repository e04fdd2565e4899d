/*
 * Hands push messages to StremiumFirebaseMessagingService, finds the notification it posts by
 * title, and taps it through its content PendingIntent. The test then checks how
 * VideoBrowserActivity reacts: it switches tab, opens LocalPlayerActivity for a recording or a
 * channel, opens a URL, or does nothing. setUp signs a user in and gives it a provider session so
 * that the app reaches the channel list. One activity controller is kept across taps, so the first
 * tap launches the app and later taps arrive as new intents. request() calls the BackendStub over
 * HTTP with the user's id token to create the recording that the WATCH_RECORDING message carries.
 */
package com.milefen.android.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.auth.browse.RecordingsFragment;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;
import com.milefen.stubs.backend.BackendStub;
import com.milefen.stubs.backend.Identity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push messages become notifications; tapping one opens the app, which acts on it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Shared by setUp, the messages and the HTTP requests, so they all act for the same user.
     */
    private static final String EMAIL = "push.user@example.com";

    private BackendStub backend;
    /**
     * Null until the first tap; tap() uses it to choose between launching the activity and
     * delivering a new intent.
     */
    private ActivityController<VideoBrowserActivity> app;

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, "secret1");
        backend.addProviderSession(EMAIL, "acme-cable");
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        FirebaseAuth.getInstance().signOut();
        backend.stop();
    }

    /** Hands the message to the messaging service as the system would; returns what it posted. */
    private Notification receive(String title, String action) {
        // The payload is built by concatenation, so titles and actions must not contain characters
        // that JSON would need escaped; receive("Hello", null) gives {"title":"Hello","body":"Tap
        // to see"} with no primaryAction.
        String json = "{\"title\":\"" + title + "\",\"body\":\"Tap to see\""
                + (action == null ? "" : ",\"primaryAction\":" + action) + "}";
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("notification", json);
        // startCommand(0, 1) delivers the message as a started-service command with no flags and
        // start id 1.
        Robolectric.buildService(StremiumFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are matched on EXTRA_TITLE, so each message in a test needs its own title;
        // if none matches, the AssertionError below fails the test.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (title.equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        throw new AssertionError("No notification " + title);
    }

    /** Taps it: the first tap starts the app, later ones reach it on top. */
    private VideoBrowserActivity tap(Notification notification) {
        // The saved intent inside the notification's PendingIntent is what a real tap would send.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        if (app == null) {
            app = TestEnv.startActivity(VideoBrowserActivity.class, intent);
            TestEnv.idleUntil("the channel list", () -> app.get().screen == VideoBrowserActivity.Screen.CHANNELLIST);
        } else {
            // A later tap reaches the activity that is already running through newIntent, and the
            // idle below lets it handle the intent.
            app.newIntent(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return app.get();
    }

    private Intent started(VideoBrowserActivity activity) {
        // Waits until something has been started, then takes it off the queue, so each call uses
        // up one started intent.
        TestEnv.idleUntil("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachNotificationActsWhenTapped() throws Exception {
        // The DVR plan lets the record request succeed; its JSON reply is put whole into a later
        // message, and its id is what the player must receive.
        backend.grantDvrPlan(EMAIL);
        String recording = request("PUT", "record", "channelId=ch-103");
        String recordingId = new ObjectMapper().readTree(recording).path("id").asText();

        VideoBrowserActivity activity = tap(receive("Your DVR", "{\"type\":\"VIEW_DVR\"}"));
        // VIEW_DVR selects the DVR tab and places a RecordingsFragment in the content container.
        assertEquals(R.id.tab_dvr, activity.channelListFragment.bottomNav.getSelectedItemId());
        assertTrue(activity.channelListFragment.getChildFragmentManager().findFragmentById(R.id.content) instanceof RecordingsFragment);

        tap(receive("Your recording", "{\"type\":\"WATCH_RECORDING\",\"recording\":" + recording + "}"));
        Intent player = started(activity);
        assertEquals(LocalPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(recordingId, player.getBundleExtra("media").getString("id"));

        tap(receive("Now on", "{\"type\":\"WATCH_CHANNEL\",\"channel\":{\"id\":\"ch-102\"}}"));
        player = started(activity);
        assertEquals(LocalPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("ch-102", player.getBundleExtra("media").getString("id"));

        // The URL is not opened directly: the ACTION_VIEW data carries it, URL-encoded, in a url
        // query parameter.
        tap(receive("News", "{\"type\":\"LAUNCH_URL\",\"url\":\"https://news.example/today\"}"));
        Intent page = started(activity);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("url=https%3A%2F%2Fnews.example%2Ftoday"));

        tap(receive("Live TV", "{\"type\":\"VIEW_LIVETV\"}"));
        assertEquals(R.id.tab_livetv, activity.channelListFragment.bottomNav.getSelectedItemId());

        // A message without primaryAction only brings the app forward: nothing is started and the
        // screen stays CHANNELLIST.
        tap(receive("Hello", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(VideoBrowserActivity.Screen.CHANNELLIST, activity.screen);
    }

    /** A request to the backend stand-in as the user. */
    private String request(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // The header holds Identity's id token for this user's uid as it is, with no scheme
        // prefix.
        connection.setRequestProperty("Authorization", Identity.idToken(Identity.uidOfEmail(EMAIL), false));
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status of 300 or above fails the test, with the method and path as the message.
        assertTrue(method + " " + path, connection.getResponseCode() < 300);
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
