/*
 * Loads recordings with a blocking request on the running thread and reports the list body, or a
 * fixed message, to the listener.
 */
package app.analytics;

import com.obtera.milefen.common.model.Recording;

import java.util.List;

import retrofit2.Response;

/**
 * Runs on the executing thread. A request error reaches the listener as a failure.
 */
public final class RecordingsFetchTask implements Runnable {

    public final ResultListener<List<Recording>> listener;

    public RecordingsFetchTask(ResultListener<List<Recording>> listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Retrofit leaves out a query parameter whose value is null, so no filter is sent.
            Response<List<Recording>> response = ServerApi.service.getRecordings(null).execute();
            if (response.isSuccessful()) {
                listener.onSuccess(response.body());
            } else {
                // A non-2xx status reports the same text as a thrown exception.
                listener.onFailure("Failed to load recordings");
            }
        } catch (Exception e) {
            listener.onFailure("Failed to load recordings");
        }
    }
}
