/*
 * Stand-in for the Android TV companion library's
 * com.google.android.media.tv.companionlibrary.ChannelSetupFragment: the TV input's setup screen
 * (badge, title, description, channel list area and a button) that a subclass styles through the
 * setters. Its views are built in code; the button ends the setup activity.
 */
package com.google.android.media.tv.companionlibrary;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChannelSetupFragment extends Fragment {
    private LinearLayout layout;
    private ImageView badge;
    private TextView title;
    private TextView description;
    private LinearLayout channelHolder;
    private Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        badge = new ImageView(activity);
        title = new TextView(activity);
        description = new TextView(activity);
        channelHolder = new LinearLayout(activity);
        channelHolder.setOrientation(LinearLayout.VERTICAL);
        channelHolder.setVisibility(View.GONE);
        button = new Button(activity);
        // Here the first press ends the setup with RESULT_OK and no channels are synced, unlike
        // the companion library, whose button first starts a channel scan and finishes the
        // activity only once the scan is done.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        layout.addView(badge);
        layout.addView(title);
        layout.addView(description);
        layout.addView(channelHolder);
        layout.addView(button);
        return layout;
    }

    public void setBadge(Drawable drawable) {
        badge.setImageDrawable(drawable);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setDescription(CharSequence text) {
        description.setText(text);
    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
    }

    public void setBackgroundColor(int color) {
        layout.setBackgroundColor(color);
    }

    public void setChannelListVisibility(boolean visible) {
        channelHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
