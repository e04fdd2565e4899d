/*
 * Each call to onDone reloads a fragment's upcoming recordings by passing the held fragment to the
 * static refreshRecordings.
 */
package app.auth.browse;

import app.dvr.dialog.ActionDoneListener;
import com.milefen.android.mobile.browser.UpcomingRecordingsBrowserFragment;

public class RefreshListener implements ActionDoneListener {
    public final UpcomingRecordingsBrowserFragment fragment;

    public RefreshListener(UpcomingRecordingsBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        UpcomingRecordingsBrowserFragment.refreshRecordings(fragment);
    }
}
