/*
 * Stand-in for integrated-rating-request's net.mediavrog.irr.IrrLayout: the rating prompt view
 * that layouts name; all of it is IntegratedRatingRequestLayout.
 */
package net.mediavrog.irr;

import android.content.Context;
import android.util.AttributeSet;

public class IrrLayout extends IntegratedRatingRequestLayout {
    public IrrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
