package com.facebook.ads.f.q.d.a;

import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.f.n.a.i_2;
import com.facebook.ads.f.q.d.f_2;

/**
 * Base layout of the full-screen ad; {@link #a()} is passed on to the call-to-action button.
 */
public abstract class b extends RelativeLayout {

    public static final int b = (int) (28 * i_2.b); // 28dp
    /**
     * Also subtracted twice by c, once for each side, when working out the room left for the
     * media.
     */
    public static final int a = (int) (16 * i_2.b); // 16dp

    public b(Context context, com.facebook.ads.f.k.c adConfig, com.facebook.ads.f.q.a.a_2 dispatcher, boolean showText) {
        super(context);

        // a() is called from the base constructor, so an override in a subclass is used here
        // before that subclass's fields are set.
        new com.facebook.ads.f.q.d.b(
                context,
                true,
                this.a(),
                "com.facebook.ads.interstitial.clicked",
                adConfig,
                dispatcher
        );
        throw null;
    }

    // Whether this is the primary layout.
    public boolean a() {
        return true;
    }

    public com.facebook.ads.f.q.d.b getCtaButton() {
        return null;
    }

    public f_2 getTextContainer() {
        return null;
    }

}
