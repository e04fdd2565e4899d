/*
 * Stand-in for integrated-rating-request's net.mediavrog.irr.DefaultOnUserActionListener: opens
 * the rating page (the app's store page when no rating URL is given) or the feedback page.
 */
package net.mediavrog.irr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DefaultOnUserActionListener implements OnUserActionListener {
    final String ratingUrl;
    final String feedbackUrl;

    public DefaultOnUserActionListener(String ratingUrl, String feedbackUrl) {
        this.ratingUrl = ratingUrl;
        this.feedbackUrl = feedbackUrl;
    }

    @Override
    public void onRate(Context context) {
        open(context, ratingUrl != null ? ratingUrl : "market://details?id=" + context.getPackageName());
    }

    @Override
    public void onFeedback(Context context) {
        if (feedbackUrl != null) {
            open(context, feedbackUrl);
        }
    }

    static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
