/*
 * Adapts a Retrofit callback to a ResultListener, so the listener gets the response body on
 * success and a message string otherwise. For an HTTP error status, the error body is read as
 * text. If that text is a JSON object with an "error" key, only that value is passed on. Any other
 * text, JSON or not, is passed whole. A transport failure passes the throwable's message.
 */
package app.analytics;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.IOException;

import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw types: response.body() reaches the listener unchecked, so the listener's type must match the
 * call's result type.
 */
public final class ApiResponseCallback<T> implements Callback<T> {
    public final ResultListener listener;

    public ApiResponseCallback(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            listener.onSuccess(response.body());
        } else {
            try {
                String text = response.errorBody().string();
                try {
                    // Example: the body {"error":"expired"} gives "expired"; the body {"code":5}
                    // or the plain text "Bad Gateway" is passed unchanged.
                    JSONObject object = new JSONObject(text);
                    if (object.has("error")) {
                        listener.onFailure(object.getString("error"));
                    } else {
                        listener.onFailure(text);
                    }
                } catch (JSONException e) {
                    listener.onFailure(text);
                }
            } catch (IOException e) {
                // The IOException message can be null, so listeners must accept a null errMsg.
                e.printStackTrace();
                listener.onFailure(e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        listener.onFailure(t.getMessage());
    }
}
