/*
 * Stand-in for integrated-rating-request's listener of what the user chose to do in the rating
 * prompt: rate the app or send feedback.
 */
package net.mediavrog.irr;

import android.content.Context;

public interface OnUserActionListener {
    void onRate(Context context);

    void onFeedback(Context context);
}
