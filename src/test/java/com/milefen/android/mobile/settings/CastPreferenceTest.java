/*
 * Opens the settings screen from the phone app's menu, for a signed-in user with a provider, and
 * checks the title of the app_version preference.
 */
package com.milefen.android.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;

import com.google.firebase.auth.FirebaseAuth;
import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastPreferenceTest {
    /**
     * Set when the instance is built, so each test has its own backend.
     */
    private final BackendStub backend = TestEnv.startBackend();

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        FirebaseAuth.getInstance().signOut();
        backend.stop();
    }

    @Test
    public void settingsShowTheAppsVersion() {
        VideoBrowserActivity home = TestEnv.startPhone(backend, "settings.user@example.com", "acme-cable");

        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Started intents are discarded until the one for CastPreference.
        while (!opened.getComponent().getClassName().equals(CastPreference.class.getName())) {
            opened = shadowOf(home).getNextStartedActivity(); // the DVR offer, shown once after sign-in
        }
        CastPreference settings = TestEnv.startActivity(CastPreference.class, opened).get();

        Preference version = settings.findPreference("app_version");
        // The shown title text is compared, so both the wording and the version value matter.
        assertEquals("Version 1.0", version.getTitle().toString());
    }
}
