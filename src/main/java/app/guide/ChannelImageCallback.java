package app.guide;

import android.view.View;

import com.milefen.android.androidtv.livetv.StremiumChannelBannerView;

import com.squareup.picasso.Callback;

public class ChannelImageCallback implements Callback {
    public final StremiumChannelBannerView banner;
    
    public ChannelImageCallback(final StremiumChannelBannerView banner) {
        this.banner = banner;
    }
    
    @Override
    public void onSuccess() {
        // The thumbnail is shown and the banner state reapplied before deciding whether to update.
        banner.thumbnailView.setVisibility(View.VISIBLE);
        banner.applyState(banner.state);
        
        // While the height animation runs, this only sets deferredUpdate. Otherwise it updates now,
        // animating only when the title differs from lastChannelName and skipUpdate is unset.
        if (banner.heightAnimator == null) {
            final boolean shouldAnimate = !banner.titleView.getText()
                    .toString()
                    .equals(banner.lastChannelName) && !banner.skipUpdate;
            banner.updateBanner(shouldAnimate);
        } else {
            banner.deferredUpdate = true;
        }
    }
    
    @Override
    public void onError(Exception e) {
        // Thumbnail visibility is left as it is here; only the state is reapplied.
        banner.applyState(banner.state);
    }
}
