/*
 * Each call starts its own thread, with no pool, queue or way to cancel, so overlapping calls for
 * one view can finish in any order. The container handed back lets the callback check which view a
 * bitmap belongs to.
 */
package common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * The app's one image loader: fetches an image URL on a worker thread, scales it to the size
 * asked for (when one is given) and hands the bitmap to the callback on the main thread. A
 * failed load calls nothing.
 */
public class ImageLoader {

    public abstract static class ImageLoadCallback {
        /** The view (or holder) the image is for; handed back to onLoaded. */
        public final Object container;

        public ImageLoadCallback(Object container) {
            this.container = container;
        }

        public abstract void onLoaded(Object container, Bitmap bitmap);
    }

    public static void load(Context context, final String url, final Integer width, final Integer height,
                            final ImageLoadCallback callback) {
        // Bound to the main looper, so load may be called from any thread and the callback still
        // runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    return;
                }
                // Both sides must be positive to scale, and the aspect ratio is not kept: a 400 by
                // 300 image asked for at 100 by 100 comes back 100 by 100.
                if (width != null && height != null && width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(callback.container, result);
                    }
                });
            }
        }).start();
    }
}
