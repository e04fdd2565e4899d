package com.milefen.android.mobile.settings;

import static org.junit.Assert.assertEquals;

import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastPreferenceTest {

    @Test
    public void settingsShowTheAppsVersion() {
        CastPreference settings = Robolectric.setupActivity(CastPreference.class);

        Preference version = settings.findPreference("app_version");
        assertEquals("Version 1.0", version.getTitle().toString());
    }
}
