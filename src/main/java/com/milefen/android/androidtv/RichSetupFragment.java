package com.milefen.android.androidtv;

import android.graphics.drawable.Drawable;
import android.media.tv.TvInputInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milefen.android.R;

import h.j.b.e.a.a.a;

public class RichSetupFragment extends a {
    public String inputId = null;
    public boolean setupStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the activity was not started with an input id.
        inputId = getActivity().getIntent().getStringExtra(TvInputInfo.EXTRA_INPUT_ID);
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The views styled below come from the inherited layout, so the parent's view must be
        // created first.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View channelSetupLayout = g.findViewById(R.id.channel_setup_layout);
        // The accent color is resolved against the activity's theme.
        int color = f.i.d.a.b(getActivity(), R.color.accent);
        channelSetupLayout.setBackgroundColor(color);

        Drawable pngDrawable = getResources().getDrawable(R.drawable.logo);
        i.setImageDrawable(pngDrawable);
        b_3.setVisibility(View.VISIBLE);
        h_4.setText(getString(R.string.app_name));
        c.setText(getString(R.string.app_name));
        e.setText(getString(R.string.add_channel));
        return view;
    }
}
