/*
 * Fetches the program guide with a blocking GET on whichever thread runs it. It reports the
 * channel list body, or a fixed message, to the listener.
 */
package app.analytics;

import com.obtera.milefen.common.model.DirecTvChannelVideo;

import java.util.List;

import retrofit2.Response;

public final class GuideFetchTask implements Runnable {

    public final ResultListener<List<DirecTvChannelVideo>> listener;

    public GuideFetchTask(ResultListener<List<DirecTvChannelVideo>> listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Passes noGuideData=true. A request error reaches the listener as a failure.
            Response<List<DirecTvChannelVideo>> response = ServerApi.service.getProgramGuide(true).execute();
            // A non-2xx status gives the same message as a thrown exception.
            if (response.isSuccessful()) {
                listener.onSuccess(response.body());
            } else {
                listener.onFailure("Failed to load guide");
            }
        } catch (Exception e) {
            listener.onFailure("Failed to load guide");
        }
    }
}
