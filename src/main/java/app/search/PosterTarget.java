package app.search;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import common.image.ImageLoader;

import androidx.leanback.widget.ImageCardView;

/**
 * onLoaded casts container to ImageCardView, so the callback must be constructed with the card view whose
 * image it sets.
 */
public final class PosterTarget extends ImageLoader.ImageLoadCallback {

    public PosterTarget(ImageCardView cardView) {
        super(cardView);
    }

    @Override
    public void onLoaded(Object container, final Bitmap bitmap) {
        ImageCardView cardView = (ImageCardView) container;
        cardView.setMainImage(new BitmapDrawable(cardView.getContext().getResources(), bitmap));
    }

}
