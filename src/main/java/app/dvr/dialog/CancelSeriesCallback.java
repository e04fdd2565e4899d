/*
 * Reacts to the server's answer to a request cancelling a series recording. A failure only shows
 * the error message as a toast. On success it tells the optional done listener, logs the cancel
 * with the delete-recordings flag, and confirms with a toast. It then re-syncs recordings and
 * drops the series from the local store before notifying series listeners.
 */
package app.dvr.dialog;

import android.content.Context;
import android.widget.Toast;

import com.obtera.milefen.common.model.SeriesRecording;

import app.analytics.Analytics;
import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;

public final class CancelSeriesCallback extends ThreadedResultListener<Void> {

    public final ActionDoneListener doneListener;
    public final SeriesRecording recording;
    public final boolean deleteRecordings;
    public final Context context;

    public CancelSeriesCallback(
            ActionDoneListener doneListener,
            SeriesRecording recording,
            boolean deleteRecordings,
            Context context) {
        super();
        this.doneListener = doneListener;
        this.recording = recording;
        this.deleteRecordings = deleteRecordings;
        this.context = context;
    }

    @Override
    public void handleFailure(String errorMessage) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleResult(Void result) {
        // The done listener may be null.
        if (doneListener != null) {
            doneListener.onDone();
        }
        Analytics.logSeriesRecordingDeleted(
                recording.getChannelId(), recording.getTitle(), deleteRecordings);
        Toast.makeText(context,
                "No longer recording: " + recording.getTitle(),
                Toast.LENGTH_SHORT).show();
        TvDataStore.sync(TvDataStore.DataType.RECORDINGS, true);
        String recordingId = recording.getId();
        // The series is removed before notifying, so series listeners read the store without it.
        TvDataStore.seriesRecordingsById.remove(recordingId);
        TvDataStore.notifyListeners(TvDataStore.DataType.SERIES_RECORDINGS);
    }
}
