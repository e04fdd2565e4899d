package app.analytics;

import o.e0;

/**
 * Both methods ignore their arguments, so the outcome of the call goes unobserved.
 */
public final class NoOpRetrofitCallback implements o.f_2<Void> {
    @Override
    public void b(o.d_2<Void> call, e0<Void> response) {

    }

    @Override
    public void a(o.d_2<Void> call, Throwable t) {

    }
}
