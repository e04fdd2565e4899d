/*
 * Sets up the TV settings screen. The providers entry opens MVPDSelectorActivity, and the two
 * recording entries open LeanbackGenericListActivity with a layout key naming the list to show.
 */
package com.milefen.android.androidtv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milefen.android.R;

/**
 * The TV's settings, opened from the guide's side panel: the TV-provider picker and the lists of
 * upcoming and series recordings.
 */
public class SettingsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_settings);
        findViewById(R.id.settings_providers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, MVPDSelectorActivity.class));
            }
        });
        // The keys upcoming_recordings and series_recordings are passed through the layout extra
        // as they are.
        findViewById(R.id.settings_upcoming_recordings).setOnClickListener(new ListClickListener("upcoming_recordings"));
        findViewById(R.id.settings_series_recordings).setOnClickListener(new ListClickListener("series_recordings"));
        // Focus starts on the providers entry so the D-pad has a starting point when the screen
        // opens.
        findViewById(R.id.settings_providers).requestFocus();
    }

    /** Opens LeanbackGenericListActivity with the list named by its "layout" extra. */
    public final class ListClickListener implements View.OnClickListener {
        public final String layout;

        public ListClickListener(String layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            // An inner class, so it can start the activity from the enclosing SettingsActivity.
            startActivity(new Intent(SettingsActivity.this, LeanbackGenericListActivity.class).putExtra("layout", layout));
        }
    }
}
