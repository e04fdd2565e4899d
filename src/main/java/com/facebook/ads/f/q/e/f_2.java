/*
 * Strip item holding one image view that fills the item's height; adjusted view bounds let its
 * wrap-content width follow the image's aspect ratio.
 */
package com.facebook.ads.f.q.e;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class f_2 extends com.facebook.ads.f.q.d.e_2 {

    public final ImageView d;

    public f_2(Context context) {
        super(context);

        d = new ImageView(context);
        d.setAdjustViewBounds(true);
        addView(d, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
    }

}
