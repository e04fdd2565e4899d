package app.guide;

import android.graphics.Bitmap;
import android.view.View;

import com.milefen.android.androidtv.AndroidTVActivity;
import com.milefen.android.androidtv.livetv.StremiumChannelBannerView;

import tv.data.Channel;
import tv.data.ChannelImage;
import tv.util.ImageLoader;

public final class ChannelBitmapTarget extends ImageLoader.ImageLoadCallback {
    public final ChannelImage channelImage;
    
    public ChannelBitmapTarget(final StremiumChannelBannerView view,
            final ChannelImage channelImage) {
        super(view);
        this.channelImage = channelImage;
    }
    
    @Override
    public void onBitmapLoaded(final Object view, final Bitmap bitmap) {
        // The view must be the StremiumChannelBannerView given to the constructor, or the cast
        // throws.
        final StremiumChannelBannerView banner = (StremiumChannelBannerView) view;
        // Shows the logo only when a bitmap arrived, the banner still has a logo view and the
        // channel has a logo URL that is still the banner's current channel's. Otherwise the logo
        // view is left untouched.
        Channel current = banner.getContext() instanceof AndroidTVActivity
                ? ((AndroidTVActivity) banner.getContext()).getCurrentChannelInfo() : null;
        if (bitmap != null && banner.logoView != null &&
                channelImage.logoUrl != null && current != null &&
                channelImage.logoUrl.equals(current.getLogoUrl())) {
            banner.logoView.setImageBitmap(bitmap);
            banner.logoView.setVisibility(View.VISIBLE);
        }
    }
}
