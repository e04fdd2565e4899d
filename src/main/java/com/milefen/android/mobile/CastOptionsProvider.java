package com.milefen.android.mobile;

import android.content.Context;

import com.milefen.android.R;
import com.milefen.android.mobile.expandedcontrols.ExpandedControlsActivity;

import h.j.b.c.d.s.c;
import h.j.b.c.d.s.f_2;
import h.j.b.c.d.s.l_2;
import h.j.b.c.d.s.m.a;
import h.j.b.c.d.s.m.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides Cast Options for an app to interact with the CastContext.
 */
public class CastOptionsProvider implements f_2 {
    /**
     * The ExpandedControlsActivity class name goes in twice, through builder.a and as the second
     * argument of a.
     */
    @Override
    public c getCastOptions(Context appContext) {
        g_2.a builder=new g_2.a();
        builder.a = ExpandedControlsActivity.class.
                        getName();

        g_2 mediaOptions=builder.a();

        g_2.a notificationOptionsBuilder = new g_2.a();

        g_2 notificationOptions = notificationOptionsBuilder.a();

        String expandedControllerActivityClassName =
                ExpandedControlsActivity.class.getName();

        a notificationOptions_=new a("com.google.android.gms.cast.framework.media.MediaIntentReceiver",
                expandedControllerActivityClassName,null,
                mediaOptions,false,true);

        // 0.05000000074505806 is exactly 0.05f widened to double; writing 0.05 here would give a
        // slightly different value.
        return new c(appContext.getString(R.string.app_id),new ArrayList<String>(),false, new h.j.b.c.d.g_2(),
                true,notificationOptions_,true,0.05000000074505806,false,false,false);
    }

    @Override
    public List<l_2> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
