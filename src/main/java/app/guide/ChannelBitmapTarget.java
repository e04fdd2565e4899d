package app.guide;

import android.graphics.Bitmap;
import android.view.View;

import com.milefen.android.androidtv.livetv.StremiumChannelBannerView;

import tv.data.ChannelImage;
import tv.util.ImageLoader;

public final class ChannelBitmapTarget extends ImageLoader.ImageLoadCallback {
    public final ChannelImage channel;
    
    public ChannelBitmapTarget(final StremiumChannelBannerView view,
            final ChannelImage channel) {
        super(view);
        this.channel = channel;
    }
    
    @Override
    public void onBitmapLoaded(final Object view, final Bitmap bitmap) {
        // The view must be the StremiumChannelBannerView given to the constructor, or the cast
        // throws.
        final StremiumChannelBannerView banner = (StremiumChannelBannerView) view;
        // Shows the logo only when a bitmap arrived, the banner still has a logo view and the
        // channel has a logo URL. Otherwise the logo view is left untouched.
        if (bitmap != null && banner.logoView != null &&
                channel.logoUrl != null &&
                channel.logoUrl.equals(channel.logoUrl)) {
            banner.logoView.setImageBitmap(bitmap);
            banner.logoView.setVisibility(View.VISIBLE);
        }
    }
}
