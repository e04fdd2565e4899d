package app.auth.browse;

import android.widget.Toast;

import app.analytics.Analytics;
import app.analytics.ThreadedResultListener;

import com.obtera.milefen.common.model.SeriesRecording;
import com.milefen.android.mobile.browser.SeriesRecordingsBrowserFragment;

/**
 * On success, logs the deletion, shows a toast and removes the row at the position captured when
 * the menu opened.
 */
public class SeriesCancelCallback extends ThreadedResultListener {

    public final SeriesRecordingsBrowserFragment fragment;
    public final SeriesRecording recording;
    public final boolean checked;
    public final int position;

    public SeriesCancelCallback(SeriesRecordingsBrowserFragment fragment,
                                SeriesRecording recording, boolean checked, int position) {
        super();
        this.fragment = fragment;
        this.recording = recording;
        this.checked = checked;
        this.position = position;
    }

    @Override
    public void handleResult(Object result) {
        Analytics.logSeriesRecordingDeleted(this.recording.getChannelId(),
                this.recording.getTitle(), checked);
        Toast.makeText(this.fragment.getActivity(), "No longer recording: " +
                this.recording.getTitle(), Toast.LENGTH_SHORT).show();
        // Only this row is removed. The list is not reloaded from the server.
        this.fragment.adapter.removeAt(this.position);
    }

    @Override
    public void handleFailure(String error) {
        // On failure the server message is shown and the row stays.
        Toast.makeText(this.fragment.getActivity(), error, Toast.LENGTH_SHORT).show();
    }
}
