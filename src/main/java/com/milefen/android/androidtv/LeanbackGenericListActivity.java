/*
 * Sets the content view from the intent's layout extra, either upcoming_recordings or
 * series_recordings; any other value, or no extra, leaves the activity without content.
 */
package com.milefen.android.androidtv;

import android.os.Bundle;

import com.milefen.android.R;

import androidx.fragment.app.FragmentActivity;

public class LeanbackGenericListActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String layout = getIntent().getStringExtra("layout");
        if("upcoming_recordings".equals(layout)){
            setContentView(R.layout.tv_upcoming_recordings_list);
        } else if("series_recordings".equals(layout)) {
            setContentView(R.layout.tv_series_recordings_list);
        }
    }
}
