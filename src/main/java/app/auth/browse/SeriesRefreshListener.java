/*
 * After a series action finishes, reloads the series list by starting a new thread that runs
 * SeriesRecordingsFetchTask with a SeriesLoadCallback for the fragment; each call starts its own
 * thread.
 */
package app.auth.browse;

import app.analytics.SeriesRecordingsFetchTask;
import app.dvr.dialog.ActionDoneListener;

import com.milefen.android.mobile.browser.SeriesRecordingsBrowserFragment;

public class SeriesRefreshListener implements ActionDoneListener {

    public final SeriesRecordingsBrowserFragment fragment;

    public SeriesRefreshListener(SeriesRecordingsBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        SeriesLoadCallback callback = new SeriesLoadCallback(fragment);
        Thread thread = new Thread(new SeriesRecordingsFetchTask(callback));
        thread.start();
    }
}
