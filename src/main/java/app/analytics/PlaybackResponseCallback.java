package app.analytics;

import com.obtera.milefen.common.model.PlaybackResponse;

import java.io.IOException;

import o.e0;

/**
 * Unlike ApiResponseCallback, this passes the whole error body, which MediaAuthorizer parses as an
 * AuthorizationErrorResponse.
 */
public final class PlaybackResponseCallback implements o.f_2<PlaybackResponse> {

    public final ResultListener listener;

    public PlaybackResponseCallback(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void b(o.d_2<PlaybackResponse> call, e0<PlaybackResponse> response) {
        if (response.a()) {
            listener.onSuccess(response.b);
        } else {
            try {
                listener.onFailure(response.c.g());
            } catch (IOException e) {
                // A fixed message stands in when the body cannot be read.
                listener.onFailure("Unable to parse response");
            }
        }
    }

    @Override
    public void a(o.d_2<PlaybackResponse> call, Throwable t) {
        listener.onFailure(t.getMessage());
    }
}
