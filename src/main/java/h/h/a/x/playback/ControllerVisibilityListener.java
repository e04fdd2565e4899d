/*
 * Relays the player controls' visibility changes to the PlayerFragment it holds, recording whether
 * the controls show and, on a TV host, matching the banner to them.
 */
package h.h.a.x.playback;

import android.view.View;

import com.milefen.android.androidtv.AndroidTVActivity;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;
import com.google.android.exoplayer2.ui.PlayerControlView;

public class ControllerVisibilityListener implements PlayerControlView.VisibilityListener {
    public final PlayerFragment fragment;

    public ControllerVisibilityListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every visibility change clears userSeeked and sets controlsVisible.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        fragment.userSeeked = false;
        // Only View.VISIBLE counts as shown; INVISIBLE and GONE both leave controlsVisible false,
        // and the banner follows that value.
        fragment.controlsVisible = visibility == View.VISIBLE;
        // The banner is only toggled when the host is an AndroidTVActivity.
        if (fragment.getActivity() instanceof AndroidTVActivity) {
            ((AndroidTVActivity) fragment.getActivity()).setBannerVisible(fragment.controlsVisible);
        }
    }
}
