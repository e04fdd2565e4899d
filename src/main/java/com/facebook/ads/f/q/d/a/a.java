package com.facebook.ads.f.q.d.a;

import android.content.Context;
import android.view.View;

// Layout used in landscape, or in portrait when the scaled media is taller than the space left for it.
public class a extends b {

    public a(
            Context context,
            com.facebook.ads.f.k.c adConfig,
            com.facebook.ads.f.q.a.a_2 dispatcher,
            View creativeLabel,
            View removeAdLabel,
            View adDetailsLabel,
            int creativeLabelHeight,
            boolean landscape
    ) {
        // Always passes true as showText to the base layout; the landscape choice arrives through
        // its own flag.
        super(context, adConfig, dispatcher, true);
        throw null;
    }
}
