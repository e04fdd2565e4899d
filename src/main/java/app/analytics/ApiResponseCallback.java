package app.analytics;

import java.io.IOException;

import o.e0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw types: response.b reaches the listener unchecked, so the listener's type must match the
 * call's result type.
 */
public final class ApiResponseCallback implements o.f_2 {
    public final ResultListener listener;

    public ApiResponseCallback(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void b(o.d_2 call, e0 response) {
        if (response.a()) {
            listener.onSuccess(response.b);
        } else {
            try {
                String text = response.c.g();
                try {
                    JSONObject object = new JSONObject(text);
                    // A JSON body with an "error" field passes only that field. Any other body is
                    // passed whole.
                    if (object.has("error")) {
                        listener.onFailure(object.getString("error"));
                    } else {
                        listener.onFailure(text);
                    }
                } catch (JSONException e) {
                    listener.onFailure(text);
                }
            } catch (IOException e) {
                e.printStackTrace();
                listener.onFailure(e.getMessage());
            }
        }
    }

    @Override
    public void a(o.d_2 call, Throwable t) {
        // getMessage can be null, so listeners may get a null message.
        listener.onFailure(t.getMessage());
    }
}
