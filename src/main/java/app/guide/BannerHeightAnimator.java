/*
 * Sets a channel banner's height from an integer ValueAnimator on each frame, keeping the layout
 * params and the banner's own height field in step.
 */
package app.guide;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import com.milefen.android.androidtv.livetv.StremiumChannelBannerView;

public class BannerHeightAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final StremiumChannelBannerView banner;
    
    public BannerHeightAnimator(final StremiumChannelBannerView banner) {
        this.banner = banner;
    }
    
    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // The animator must produce Integer values, or this cast fails.
        final int height = (int) animation.getAnimatedValue();
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // Layout params are reapplied only when the height changes, which skips a new layout on
        // repeated frames. bannerHeight is still written on every frame.
        if (height != lp.height) {
            lp.height = height;
            banner.setLayoutParams(lp);
        }
        banner.bannerHeight = height;
    }
}
