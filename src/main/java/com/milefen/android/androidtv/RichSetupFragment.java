/*
 * Customizes the channel setup screen of the companion library for this app. onCreate reads the TV
 * input id from the launching intent's EXTRA_INPUT_ID extra, and it is null when the extra is
 * absent. onCreateView lets the superclass build the view and then sets the accent background and
 * the logo badge. It also makes the channel list visible, uses the app name as title and
 * description, and sets the add-channel button text.
 */
package com.milefen.android.androidtv;

import android.graphics.drawable.Drawable;
import android.media.tv.TvInputInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milefen.android.R;

import androidx.core.content.ContextCompat;

import com.google.android.media.tv.companionlibrary.ChannelSetupFragment;

public class RichSetupFragment extends ChannelSetupFragment {
    public String inputId = null;
    public boolean setupStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputId = getActivity().getIntent().getStringExtra(TvInputInfo.EXTRA_INPUT_ID);
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int color = ContextCompat.getColor(getActivity(), R.color.accent);
        setBackgroundColor(color);

        Drawable logo = getResources().getDrawable(R.drawable.logo);
        setBadge(logo);
        setChannelListVisibility(true);
        setTitle(getString(R.string.app_name));
        setDescription(getString(R.string.app_name));
        setButtonText(getString(R.string.add_channel));
        return view;
    }
}
