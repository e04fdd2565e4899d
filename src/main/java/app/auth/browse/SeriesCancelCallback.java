package app.auth.browse;

import android.widget.Toast;

import app.analytics.Analytics;
import app.analytics.ThreadedResultListener;

import com.obtera.milefen.common.model.SeriesRecording;
import com.milefen.android.mobile.browser.SeriesRecordingsBrowserFragment;

import java.util.List;

/**
 * On success, logs the deletion, shows a toast and removes the row of that series, wherever it is
 * by then.
 */
public class SeriesCancelCallback extends ThreadedResultListener {

    public final SeriesRecordingsBrowserFragment fragment;
    public final SeriesRecording recording;
    public final boolean deleteRecordings;
    public final int position;

    public SeriesCancelCallback(SeriesRecordingsBrowserFragment fragment,
                                SeriesRecording recording, boolean deleteRecordings, int position) {
        super();
        this.fragment = fragment;
        this.recording = recording;
        this.deleteRecordings = deleteRecordings;
        this.position = position;
    }

    @Override
    public void handleResult(Object result) {
        Analytics.logSeriesRecordingDeleted(this.recording.getChannelId(),
                this.recording.getTitle(), deleteRecordings);
        // The answer can come after the user left the screen; no toast then.
        if (this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getActivity(), "No longer recording: " +
                    this.recording.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // Only this row is removed. The list is not reloaded from the server.
        // The row is found by the series' id, since an earlier removal or a refresh may have moved
        // it.
        List<SeriesRecording> items = this.fragment.adapter.items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(this.recording.getId())) {
                this.fragment.adapter.removeAt(i);
                break;
            }
        }
    }

    @Override
    public void handleFailure(String error) {
        // On failure the server message is shown and the row stays.
        if (this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }
}
