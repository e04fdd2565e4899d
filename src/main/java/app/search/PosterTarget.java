package app.search;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import common.image.ImageLoader;

import f.o.k.s0;

/**
 * onLoaded casts container to s0, so the callback must be constructed with the card view whose
 * image it sets.
 */
public final class PosterTarget extends ImageLoader.ImageLoadCallback {

    public PosterTarget(s0 cardView) {
        super(cardView);
    }

    @Override
    public void onLoaded(Object container, final Bitmap bitmap) {
        s0 cardView = (s0) container;
        cardView.setMainImage(new BitmapDrawable(cardView.getContext().getResources(), bitmap));
    }

}
