package app.analytics;

import com.obtera.milefen.common.model.SeriesRecording;

import java.util.List;

import retrofit2.Response;

/**
 * Runs on the executing thread. An exception leaves the listener with no call, and a failed
 * response gives a fixed message.
 */
public final class SeriesRecordingsFetchTask implements Runnable {

    public final ResultListener<List<SeriesRecording>> listener;

    public SeriesRecordingsFetchTask(ResultListener<List<SeriesRecording>> listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Response<List<SeriesRecording>> response = ServerApi.service.getSeriesRecordings().execute();
            if (response.isSuccessful()) {
                listener.onSuccess(response.body());
            } else {
                listener.onFailure("Failed to load series recordings");
            }
        } catch (Exception e) {
            listener.onFailure("Failed to load series recordings");
        }
    }
}
