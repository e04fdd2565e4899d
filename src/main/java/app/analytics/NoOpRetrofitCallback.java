/*
 * Retrofit callback for body-less calls that ignores success, HTTP error statuses and transport
 * failures alike.
 */
package app.analytics;

import retrofit2.Call;
import retrofit2.Callback;

import retrofit2.Response;

public final class NoOpRetrofitCallback implements Callback<Void> {
    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {

    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {

    }
}
