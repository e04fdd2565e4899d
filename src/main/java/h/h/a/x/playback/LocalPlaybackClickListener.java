/*
 * Toggles playback on click only while the activity's target is LOCAL. With any other target, such
 * as a remote cast session, the click does nothing.
 */
package h.h.a.x.playback;

import android.view.View;

import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

public class LocalPlaybackClickListener implements View.OnClickListener {
    public final LocalPlayerActivity activity;

    public LocalPlaybackClickListener(LocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.playbackTarget == LocalPlayerActivity.PlaybackTarget.LOCAL) {
            activity.togglePlayback();
        }
    }
}
