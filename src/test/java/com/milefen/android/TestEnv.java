/*
 * Gives the Robolectric tests their shared set-up and teardown. startBackend first wipes the
 * static TvDataStore maps, its listeners and ServerApi.currentUser, then starts a BackendStub.
 * startActivity records every controller it builds, so closeActivities can later tear them down
 * newest first. startPhone and startTv build on startActivity and launch the two apps from their
 * launch intents. idleUntil is the one wait everything uses: it alternates draining the main
 * looper with short real sleeps, so worker threads can post their results. Call startBackend
 * before starting either app, and call closeActivities and then backend.stop in @After.
 */
package com.milefen.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import app.analytics.ServerApi;
import app.guide.TvDataStore;
import com.google.firebase.auth.FirebaseAuth;
import com.milefen.android.androidtv.AndroidTVActivity;
import com.milefen.android.androidtv.FirebaseRestAuth;
import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.stubs.backend.BackendStub;
import com.milefen.stubs.backend.Identity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What every test shares: the backend stand-in on loopback, a wait that lets the main looper and
 * the app's worker threads run, and a clean data store between tests (its statics outlive a test
 * in Robolectric's sandbox).
 */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts a fresh backend stand-in (and a fresh account registry); stop it in @After. */
    public static BackendStub startBackend() {
        BackendStub backend = BackendStub.start();
        // Clearing every cached map and setting storeOpened back to false means the next app start
        // loads channels, episodes, recordings and sync times from this test's backend, not from
        // the previous test's data.
        TvDataStore.favoriteChannelIds.clear();
        TvDataStore.channelIdsByNumber.clear();
        TvDataStore.channelsById.clear();
        TvDataStore.episodesByChannel.clear();
        TvDataStore.recordingsByKey.clear();
        TvDataStore.seriesRecordingsById.clear();
        TvDataStore.lastSyncTimestamps.clear();
        TvDataStore.storeOpened.set(false);
        // Listeners of an earlier test's screens, and that test's user (with its DVR plan or none)
        for (List<TvDataStore.DataListener> listeners : TvDataStore.listeners.values()) {
            // Each list is emptied in place, so the per-type entries stay in the map; TvGuideTest
            // relies on this when it compares every type's list with an empty list after closing
            // the TV.
            listeners.clear();
        }
        ServerApi.currentUser = null;
        return backend;
    }

    /**
     * Holds controllers in start order so closeActivities can walk it backwards; only
     * closeActivities empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts an activity as Android would (created, started, resumed); closeActivities() ends it. */
    public static <T extends Activity> ActivityController<T> startActivity(Class<T> type, Intent intent) {
        // Animations off, as for any UI test: an endless one (the guide's search orb pulses while
        // it has the focus) would run the paused main looper's clock on, frame by frame, in idle()
        ValueAnimator.setDurationScale(0);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Activities a test builds by hand from getNextStartedActivity also come through here, so
        // they get closed too.
        started.add(controller);
        return controller;
    }

    /**
     * Pauses, stops and destroys, newest first, what startActivity started, so that no timer or
     * thread of a test's screens (a player's watch-time ticks) runs on into the next test; call it
     * in @After.
     */
    public static void closeActivities() {
        // The list is copied and cleared before any close runs, so it is already empty for the
        // next test even if one close throws partway through.
        List<ActivityController<?>> open = new ArrayList<>(started);
        started.clear();
        // Newest first: for example, a settings screen opened from the TV is closed before the TV
        // activity that launched it.
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).close();
        }
    }

    /**
     * A user signed up with this email (password "secret1") starts the phone app from its launcher,
     * as LaunchApp does; with a session at the provider it shows the channel list, without one the
     * provider picker.
     */
    public static VideoBrowserActivity startPhone(BackendStub backend, String email, String providerId) {
        // Uses the same password that the TV tests give Identity.createUser.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // A null providerId skips the session; that is what makes the expected screen below the
        // provider picker.
        if (providerId != null) {
            backend.addProviderSession(email, providerId);
        }
        Context context = RuntimeEnvironment.getApplication();
        // The package's launcher intent resolves to the activity a device launcher would open,
        // which is built here as VideoBrowserActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final VideoBrowserActivity activity = startActivity(VideoBrowserActivity.class, intent).get();
        // For example, providerId "acme-cable" expects CHANNELLIST, and null expects ATTACH_MVPD.
        final VideoBrowserActivity.Screen expected = providerId != null
                ? VideoBrowserActivity.Screen.CHANNELLIST : VideoBrowserActivity.Screen.ATTACH_MVPD;
        // Sign-in and the provider lookup finish asynchronously, so the screen is polled with the
        // thirty-second limit rather than read straight after setup.
        idleUntil(expected + " screen", () -> activity.screen == expected);
        return activity;
    }

    /**
     * Starts the TV app, in TV mode, from its launcher, as startActivity does. With a uid, the TV
     * was linked to that user earlier: it finds the Firebase token the link leaves behind (a fresh
     * ID token, valid for an hour). Without, it finds whatever token is saved (none at first).
     */
    public static ActivityController<AndroidTVActivity> startTv(String linkedUid) {
        Context context = RuntimeEnvironment.getApplication();
        // Television mode is set before the activity is built, so the activity sees it from
        // onCreate on.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // Clearing the static auth state makes this start read the token from disk instead of
        // keeping one from an earlier test in the same sandbox.
        FirebaseRestAuth.instance = null;
        FirebaseRestAuth.currentToken = null;
        if (linkedUid != null) {
            // The token file is written into the app's files directory before launch, so it is
            // already there when the activity starts.
            try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "firebaseAuthRestToken"))) {
                // creationTimestamp is now and expiresIn is 3600, so the token stays fresh for the
                // whole test.
                out.write(FirebaseRestAuth.objectMapper.createObjectNode().put("idToken", Identity.idToken(linkedUid, true))
                        .put("refreshToken", "rt").put("expiresIn", 3600).put("creationTimestamp", System.currentTimeMillis()).toString());
            } catch (IOException e) {
                // A write failure fails the test instead of letting it go on with no token.
                throw new AssertionError(e);
            }
        }
        // The leanback launch intent is the one a TV launcher fires, as opposed to the phone
        // launcher intent used in startPhone.
        Intent launcher = context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName());
        return startActivity(AndroidTVActivity.class, launcher);
    }

    /** Runs the main looper until the condition holds, failing after thirty seconds. */
    public static void idleUntil(String what, Callable<Boolean> condition) {
        // The deadline is wall-clock time: 30000 ms after the call.
        long deadline = System.currentTimeMillis() + 30000;
        try {
            // The condition is checked before each round, so a condition that already holds costs
            // no idling.
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    // fail throws an AssertionError, which is an Error and not an Exception, so
                    // the catch below does not rewrap it and the timeout message survives.
                    fail("Timed out waiting for " + what);
                }
                // idle runs only the tasks already posted to the main thread; the 10 ms real sleep
                // after it gives network and player threads time to post theirs.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition become assertion failures.
            throw new AssertionError(e);
        }
        // One more idle drains whatever the last round posted, so callers always see a settled
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
