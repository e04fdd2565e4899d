/*
 * Retrofit callback for playback requests. It passes a successful PlaybackResponse body to the
 * listener, or the whole error body text, unparsed, so the listener can parse it itself. If
 * reading the body throws, a fixed message is passed instead. A transport failure passes the
 * throwable's message, which may be null.
 */
package app.analytics;

import retrofit2.Call;
import retrofit2.Callback;

import com.obtera.milefen.common.model.PlaybackResponse;

import java.io.IOException;

import retrofit2.Response;

public final class PlaybackResponseCallback implements Callback<PlaybackResponse> {

    public final ResultListener listener;

    public PlaybackResponseCallback(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<PlaybackResponse> call, Response<PlaybackResponse> response) {
        if (response.isSuccessful()) {
            listener.onSuccess(response.body());
        } else {
            try {
                listener.onFailure(response.errorBody().string());
            } catch (IOException e) {
                listener.onFailure("Unable to parse response");
            }
        }
    }

    @Override
    public void onFailure(Call<PlaybackResponse> call, Throwable t) {
        listener.onFailure(t.getMessage());
    }
}
