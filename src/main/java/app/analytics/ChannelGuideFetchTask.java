/*
 * Posts the stored channel ids as the program-guide request body and blocks the running thread
 * until the response arrives. It then reports the parsed channel list, or a fixed message, to the
 * listener.
 */
package app.analytics;

import com.obtera.milefen.common.model.DirecTvChannelVideo;

import java.util.List;

import retrofit2.Response;

public final class ChannelGuideFetchTask implements Runnable {
    public final ResultListener<List<DirecTvChannelVideo>> listener;
    public final List<String> channelIds;

    public ChannelGuideFetchTask(List<String> channelIds, ResultListener<List<DirecTvChannelVideo>> listener) {
        this.channelIds = channelIds;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A request error or a failed response gives a fixed message.
        try {
            Response<List<DirecTvChannelVideo>> response = ServerApi.service.fetchChannelGuide(channelIds).execute();
            // A non-2xx status and a thrown exception produce the same text, so the listener
            // cannot tell them apart.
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
