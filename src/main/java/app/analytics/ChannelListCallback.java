package app.analytics;

import java.io.IOException;
import java.util.List;

import o.e0;

public final class ChannelListCallback implements o.f_2<List<String>> {

    public final ResultListener listener;

    public ChannelListCallback(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * A failed response passes the raw body text to the listener.
     */
    @Override
    public void b(o.d_2<List<String>> call, e0<List<String>> response) {
        try {
            if (response.a()) {
                listener.onSuccess(response.b);
            } else {
                listener.onFailure(response.c.g());
            }
        } catch (IOException e) {
            listener.onFailure("Unable to parse response");
        }
    }

    /**
     * Transport failures are dropped, so the listener gets no call at all.
     */
    @Override
    public void a(o.d_2<List<String>> call, Throwable t) {

    }
}
