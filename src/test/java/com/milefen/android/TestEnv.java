package com.milefen.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.analytics.ServerApi;
import app.guide.TvDataStore;
import com.milefen.stubs.backend.BackendStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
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
            listeners.clear();
        }
        ServerApi.currentUser = null;
        return backend;
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts an activity as Android would (created, started, resumed); closeActivities() ends it. */
    public static <T extends Activity> ActivityController<T> startActivity(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /**
     * Pauses, stops and destroys, newest first, what startActivity started, so that no timer or
     * thread of a test's screens (a player's watch-time ticks) runs on into the next test; call it
     * in @After.
     */
    public static void closeActivities() {
        List<ActivityController<?>> open = new ArrayList<>(started);
        started.clear();
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).close();
        }
    }

    /** Runs the main looper until the condition holds, failing after thirty seconds. */
    public static void idleUntil(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("Timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
