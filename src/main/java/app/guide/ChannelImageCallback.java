package app.guide;

import android.view.View;

import com.milefen.android.androidtv.livetv.StremiumChannelBannerView;

import h.m.b.e_2;

public class ChannelImageCallback implements e_2 {
    public final StremiumChannelBannerView banner;
    
    public ChannelImageCallback(final StremiumChannelBannerView banner) {
        this.banner = banner;
    }
    
    @Override
    public void b() {
        // The thumbnail is shown and the banner state reapplied before deciding whether to update.
        banner.thumbnailView.setVisibility(View.VISIBLE);
        banner.applyState(banner.state);
        
        // While a load is pending, this only sets deferredUpdate. Otherwise it updates now,
        // animating only when the title differs from lastChannelName and skipUpdate is unset.
        if (banner.pendingLoad == null) {
            final boolean shouldAnimate = !banner.titleView.getText()
                    .toString()
                    .equals(banner.lastChannelName) && !banner.skipUpdate;
            banner.updateBanner(shouldAnimate);
        } else {
            banner.deferredUpdate = true;
        }
    }
    
    @Override
    public void a(Exception e) {
        // Thumbnail visibility is left as it is here; only the state is reapplied.
        banner.applyState(banner.state);
    }
}
