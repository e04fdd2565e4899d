/*
 * Retrofit callback for a string-list response that passes the body on success, or the raw error
 * body text on an HTTP error.
 */
package app.analytics;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public final class ChannelListCallback implements Callback<List<String>> {

    public final ResultListener listener;

    public ChannelListCallback(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<List<String>> call, Response<List<String>> response) {
        try {
            if (response.isSuccessful()) {
                listener.onSuccess(response.body());
            } else {
                // The error body is passed unparsed; unlike ApiResponseCallback, no "error" field
                // is extracted. Failing to read it gives the fixed parse message.
                listener.onFailure(response.errorBody().string());
            }
        } catch (IOException e) {
            listener.onFailure("Unable to parse response");
        }
    }

    /**
     * A transport failure passes its message, which can be null.
     */
    @Override
    public void onFailure(Call<List<String>> call, Throwable t) {
        listener.onFailure(t.getMessage());
    }
}
