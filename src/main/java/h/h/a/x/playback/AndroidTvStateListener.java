package h.h.a.x.playback;

import com.milefen.android.androidtv.AndroidTVActivity;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;
import com.google.android.exoplayer2.ui.PlayerControlView;

public class AndroidTvStateListener implements PlayerControlView.VisibilityListener {
    public final PlayerFragment fragment;

    public AndroidTvStateListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every state change clears userSeeked. isPrepared is true only for state 0.
     */
    @Override
    public void onVisibilityChange(int state) {
        fragment.userSeeked = false;
        fragment.isPrepared = state == 0;
        // The banner is only toggled when the host is an AndroidTVActivity.
        if (fragment.getActivity() instanceof AndroidTVActivity) {
            ((AndroidTVActivity) fragment.getActivity()).setBannerVisible(fragment.isPrepared);
        }
    }
}
