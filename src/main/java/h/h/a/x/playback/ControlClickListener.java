/*
 * Sends every click to the activity's togglePlayback with no check of target or state, unlike
 * LocalPlaybackClickListener.
 */
package h.h.a.x.playback;

import android.view.View;

import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

public class ControlClickListener implements View.OnClickListener {
    public final LocalPlayerActivity activity;

    public ControlClickListener(LocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.togglePlayback();
    }
}
