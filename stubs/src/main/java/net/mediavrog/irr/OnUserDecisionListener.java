/*
 * Stand-in for integrated-rating-request's listener of the user's answer to the rating prompt:
 * accepted (chose to rate or to send feedback) or dismissed, and at which step of the prompt.
 */
package net.mediavrog.irr;

import android.content.Context;

public interface OnUserDecisionListener {
    void onAccept(Context context, IntegratedRatingRequestLayout.State state);

    void onDismiss(Context context, IntegratedRatingRequestLayout.State state);
}
