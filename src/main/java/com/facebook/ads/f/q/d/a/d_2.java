package com.facebook.ads.f.q.d.a;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

// Layout used in portrait when the scaled media fits into the space left for it.
public class d_2 extends b {

    /**
     * Screen width in pixels from the system resources, fixed when the class loads.
     */
    public static final int c = Resources.getSystem().getDisplayMetrics().widthPixels;

    public d_2(
            Context context,
            com.facebook.ads.f.k.c adConfig,
            com.facebook.ads.f.q.a.a_2 dispatcher,
            View creativeLabel,
            View removeAdLabel,
            View adDetailsLabel,
            boolean showText
    ) {
        super(context, adConfig, dispatcher, showText);
        throw null;
    }

    /**
     * Returns false, so the base constructor passes false to the call-to-action button built for
     * this layout.
     */
    @Override
    public boolean a() {
        return false;
    }
}
