/*
 * A rounded frame container that stores a view config, an action listener and a placement id and
 * pads itself by a one-density-unit border on the left, right and bottom. The constructor creates
 * the child u, configured differently for full-width and non-full-width layouts. onDraw paints the
 * outer rounded rectangle with h and clips later drawing to an inner rectangle inset by that
 * border, and setImageUrl loads an image into u.
 */
package com.facebook.ads.f.q;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.f.k.c;

public class k_2 extends RelativeLayout {
    public final float a;
    public final float c;
    public final float b;
    public u d;
    public c e;
    public a.a_2 f;
    public final String g;
    public final Paint h;

    public k_2(Context activityContext, boolean isFullWidthVideo, c viewConfig, a.a_2 actionListener, String placementId) {
        super(activityContext);
        this.e = viewConfig;
        this.f = actionListener;
        this.g = placementId;
        float density = this.getResources().getDisplayMetrics().density;
        // Border width, inner radius and outer radius in pixels; at density 2.0 these are 2, 8 and
        // 12.
        this.a = 1.0F * density;
        this.c = 4.0F * density;
        this.b = 6.0F * density;
        this.h = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.setGravity(Gravity.CENTER);
        // No top padding, matching the inner clip rectangle, which starts at y = 0.
        this.setPadding((int)this.a, 0, (int)this.a, (int)this.a);
        com.facebook.ads.f.n.a.i_2.b(this, 0);
        // Both branches make u full width with wrap-content height; only the full-width one gives
        // it a generated id.
        if (isFullWidthVideo) {
            this.d = new u(activityContext);
            this.d.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.d.setId(View.generateViewId());
            new com.facebook.ads.f.q.d.f_2(activityContext, true, true, true);
            throw null;
        } else {
            this.d = new u(activityContext);
            this.d.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            com.facebook.ads.f.n.a.i_2.a(this.d);
            new com.facebook.ads.f.q.d.f_2(activityContext, false, false, true);
            throw null;
        }
    }

    // Draws the rounded outer frame, then clips the children to the inset inner rectangle.
    @Override
    public void onDraw(Canvas canvas) {
        Path outer = new Path();
        // Outer corners use radius b; at density 2.0 a 12px radius.
        outer.addRoundRect(new RectF(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight()), this.b, this.b, Path.Direction.CW);
        canvas.drawPath(outer, this.h);
        Path inner = new Path();
        // Inset by a on left, right and bottom only, with the smaller radius c.
        inner.addRoundRect(new RectF(this.a, 0.0F, (float)this.getWidth() - this.a, (float)this.getHeight() - this.a), this.c, this.c, Path.Direction.CW);
        // The clip comes after the frame is drawn, so the border band stays painted while later
        // drawing is limited to the inner rectangle.
        canvas.clipPath(inner);
        super.onDraw(canvas);
    }

    public void setImageUrl(String imageUrl) {
        (new b$g(this.d)).b(imageUrl);
    }
}
