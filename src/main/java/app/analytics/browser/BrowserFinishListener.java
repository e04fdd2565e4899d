/*
 * Ends the hosting browser activity when the page reports either outcome, so closing and finishing
 * the page both finish the activity the same way.
 */
package app.analytics.browser;

import com.flurry.android.FlurryBrowserActivity;

import app.analytics.core.BrowserPage;

public final class BrowserFinishListener implements BrowserPage.Listener {

    public final FlurryBrowserActivity activity;

    public BrowserFinishListener(FlurryBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClosed() {
        activity.finish();
    }

    @Override
    public final void onFinished() {
        activity.finish();
    }
}
