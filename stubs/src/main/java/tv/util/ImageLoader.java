/*
 * Stand-in for the programme-guide library's tv.util.ImageLoader, reduced to the callback type
 * that Channel.loadLogo takes and the app's ChannelBitmapTarget extends. Loading itself is the
 * app's one ImageLoader, not part of this stand-in.
 */
package tv.util;

import android.graphics.Bitmap;

public class ImageLoader {
    public abstract static class ImageLoadCallback {
        /** The view the image is for; handed back to onBitmapLoaded. */
        public final Object container;

        public ImageLoadCallback(Object container) {
            this.container = container;
        }

        /** bitmap is null when the image could not be loaded. */
        public abstract void onBitmapLoaded(Object container, Bitmap bitmap);
    }
}
