/*
 * An ImageView that measures itself square: when one measure spec is EXACTLY it is copied onto the
 * other side, with width taking precedence, and otherwise both specs pass through unchanged.
 */
package com.facebook.ads.f.q;

import android.content.Context;
import android.widget.ImageView;

public class u extends ImageView {
    public u(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Use the exact dimension for both sides so the view is square
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            // An exact width of 300 with a free height gives 300 by 300.
            heightMeasureSpec = widthMeasureSpec;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            widthMeasureSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
