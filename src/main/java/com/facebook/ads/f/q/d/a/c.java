package com.facebook.ads.f.q.d.a;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;

import com.facebook.ads.f.n.a.i_2;
import com.facebook.ads.f.q.h$g$w;

/**
 * Chooses between layout a and layout d_2 for the full-screen ad.
 */
public class c {

    /**
     * Portrait screen height and width in pixels (the long and the short side), read once when the
     * class loads, so the orientation at that moment does not swap them.
     */
    public static final int a = Math.max(i_2.a.heightPixels, i_2.a.widthPixels);
    public static final int b_3 = Math.min(i_2.a.heightPixels, i_2.a.widthPixels);

    public static b a(
            Context context,
            com.facebook.ads.f.k.c adConfig,
            com.facebook.ads.f.q.a.a_2 dispatcher,
            View creativeLabel,
            int creativeLabelHeight,
            int orientation,
            int mediaWidth,
            int mediaHeight,
            h$g$w removeAdLabel,
            View adDetailsLabel
    ) {
        boolean primary = false;
        // Landscape always uses the primary layout; in portrait it is used when the media,
        // scaled to the screen width, is taller than the space left for it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            primary = true;
        } else {
            // 16sp in pixels, using the same display metrics as the screen size above.
            int textHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, i_2.a);
            int verticalSpaceBelowMedia = a
                    - creativeLabelHeight
                    - (textHeight + 2 * com.facebook.ads.f.q.d.b.f + 2 * b.a);
            // Usable width divided by width/height gives the scaled height. For example, a usable
            // width of 1000 and 16:9 media (1.78) give about 562. If mediaHeight is 0 or less, the
            // division is by -1, so the result is negative and this check never chooses the
            // primary layout.
            int mediaHeightByScreenWidth = (int) ((b_3 - 2 * b.a)
                    / ((mediaHeight > 0) ? (float) mediaWidth / (float) mediaHeight : -1f));
            if (verticalSpaceBelowMedia < mediaHeightByScreenWidth) {
                primary = true;
            }
        }

        if (removeAdLabel != null) {
            throw null;
        }

        if (primary) {
            return new a(
                    context,
                    adConfig,
                    dispatcher,
                    creativeLabel,
                    removeAdLabel,
                    adDetailsLabel,
                    creativeLabelHeight,
                    orientation == Configuration.ORIENTATION_LANDSCAPE
            );
        }
        // Below 0.9 means taller than wide. An unknown height gives -1, so d_2 then also gets
        // showText true.
        float aspectRatio = mediaHeight > 0
                ? ((float) mediaWidth / (float) mediaHeight)
                : -1f;
        return new d_2(
                context,
                adConfig,
                dispatcher,
                creativeLabel,
                removeAdLabel,
                adDetailsLabel,
                aspectRatio < 0.9
        );
    }
}
