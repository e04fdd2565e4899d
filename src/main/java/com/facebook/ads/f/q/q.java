/*
 * An abstract RelativeLayout holds a content view below a top strip of height e and owns a j_2
 * toolbar plus a g_2 helper bound to this view. c() resets the helper, clears all children and
 * places the content, with a top margin only when rotation is unsupported. d() gives the helper
 * the activity window and configures the toolbar, and onDestroy takes both away. On a
 * configuration change, onConfigurationChanged closes the toolbar's popup without notifying anyone
 * and reopens it after the next layout pass if the toolbar's l flag is set.
 */
package com.facebook.ads.f.q;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.f.k.c;

import java.util.Objects;

public abstract class q extends RelativeLayout implements a {
    /**
     * The strip height is 56 multiplied by the factor in i_2.b and truncated to int: a factor of
     * 2.0 gives 112, and 2.625 gives 147.
     */
    public static final int e =
            (int) (com.facebook.ads.f.n.a.i_2.b * 56.0F);

    public a.a_2 c_3;
    public final c a_4;
    public final j_2 b_3;
    public final com.facebook.ads.f.n.a.g_2 d;

    public q(Context context, c adData) {
        // The view is built on the application context, so getContext(), which the toolbar below
        // receives, returns that context and not the caller's.
        super(context.getApplicationContext());
        this.a_4 = adData;
        b_3 = new j_2(getContext());
        d = new com.facebook.ads.f.n.a.g_2(this);
    }

    public void c(View contentView, boolean supportsRotation, int orientation) {
        d.b(com.facebook.ads.f.n.a.g_2.c.DEFAULT);

        removeAllViews();
        com.facebook.ads.f.n.a.i_2.d(this);

        RelativeLayout.LayoutParams contentParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Without rotation support the content starts e pixels down, below the strip. With
        // rotation support it fills from the top edge.
        contentParams.setMargins(0, supportsRotation ? 0 : e, 0, 0);
        addView(contentView, contentParams);
        new LayoutParams(LayoutParams.MATCH_PARENT, e).addRule(ALIGN_PARENT_TOP);
        throw null;
    }

    public a.a_2 getAudienceNetworkListener() {
        return c_3;
    }

    @Override
    public void setListener(a.a_2 listener) {
        this.c_3 = listener;
    }

    public void d(AudienceNetworkActivity activity, com.facebook.ads.f.b.o_2 adUnits) {
        // The helper holds the window only until onDestroy sets it back to null.
        d.c_3 = activity.getWindow();
        Objects.requireNonNull(adUnits);
        // This throws if adUnits is null or if its first unit is null, before the toolbar is
        // touched.
        Objects.requireNonNull(adUnits.a().get(0));
        b_3.c(null, null, null, null, null, 0);
        b_3.setToolbarListener(new j_2.g_2() {
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        j_2 toolbar = this.b_3;
        // Dismiss the menu without notifying the dismiss listener
        toolbar.h_4.setOnDismissListener(null);
        toolbar.h_4.dismiss();
        // The toolbar's own listener n is put back, so later dismissals notify it again. Only the
        // dismissal made here stays silent.
        toolbar.h_4.setOnDismissListener(toolbar.n);
        super.onConfigurationChanged(newConfig);
        final ViewTreeObserver observer = getViewTreeObserver();
        // The reopen waits for the first layout pass under the new configuration. The listener
        // removes itself, so it runs only once per change.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                j_2 currentToolbar = q.this.b_3;
                if (currentToolbar.l) {
                    currentToolbar.h_4.show();
                }
                observer.removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing the window reference and the toolbar listener here undoes what d() set up.
        d.c_3 = null;
        b_3.setToolbarListener(null);
        removeAllViews();
        com.facebook.ads.f.n.a.i_2.d(this);
    }
}
