/*
 * Builds a row for an ad's icon and text: a square image view whose side is the size argument,
 * then a text container from another package. The image's layout params center it vertically at
 * the left edge with a 12dp gap to its right. With justTextPadding the image is set to GONE so it
 * takes no space, and setInfo receives the ad info afterwards.
 */
package com.facebook.ads.f.q.e;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.f.n.a.i_2;

public class a extends LinearLayout {

    public static final int c = (int) (12 * i_2.b); // 12dp
    public static final int d = (int) (16 * i_2.b); // 16dp

    /**
     * Side length in pixels of the square image, kept from the constructor.
     */
    public final int b;
    public final ImageView a;

    public a(
            Context context,
            int size,
            com.facebook.ads.f.k.c adConfig,
            com.facebook.ads.f.q.a.a_2 dispatcher,
            boolean justTextMargin,
            boolean justTextPadding
    ) {
        super(context);
        this.b = size;

        a = new com.facebook.ads.f.q.d.d_2(context);
        i_2.a(a);
        RelativeLayout.LayoutParams imageViewLp = new RelativeLayout.LayoutParams(size, size);
        imageViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
        imageViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageViewLp.setMargins(0, 0, c, 0);
        //hides the imageView
        if (justTextPadding) {
            a.setVisibility(GONE);
        }

        new com.facebook.ads.f.q.d.f_2(
                context, true, justTextMargin, true);
        throw null;
    }

    public void setInfo(final com.facebook.ads.f.b.b info) {
        throw null;
    }

}
