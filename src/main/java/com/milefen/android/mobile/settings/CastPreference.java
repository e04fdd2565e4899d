package com.milefen.android.mobile.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.milefen.android.R;

import app.media.metadata.FormatUtils;

import org.joda.time.format.DateTimeFormatter;

public class CastPreference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.application_preference);

        // This activity is registered as the listener, but its handler is empty.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The app_version entry in application_preference must be an EditTextPreference, or this
        // cast throws.
        EditTextPreference appVersion = (EditTextPreference) findPreference("app_version");
        DateTimeFormatter formatter = FormatUtils.isoDateTime;
        String versionName = null;
        try {
            // On any failure versionName stays null and is still passed to the version string.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // The version stays null when it cannot be read
        }
        appVersion.setTitle(getString(R.string.version, versionName));
        appVersion.setSummary(getString(R.string.release_notes));
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }
}
