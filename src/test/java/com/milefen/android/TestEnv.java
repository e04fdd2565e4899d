package com.milefen.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.guide.TvDataStore;
import com.milefen.stubs.backend.BackendStub;

import java.util.concurrent.Callable;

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
        return backend;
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
