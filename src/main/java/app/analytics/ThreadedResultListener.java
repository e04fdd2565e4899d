/*
 * Reposts each outcome to a Handler created when the instance is constructed. As a result,
 * handleResult and handleFailure run on the constructing thread's Looper, whatever thread calls
 * onSuccess or onFailure. Construct it only on a thread that has a Looper.
 */
package app.analytics;

import android.os.Handler;

public abstract class ThreadedResultListener<T> implements ResultListener<T> {

    public Handler handler = new Handler();

    public abstract void handleResult(T result);
    public abstract void handleFailure(String errMsg);

    @Override
    public void onFailure(final String errMsg) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                handleFailure(errMsg);
            }
        });
    }

    @Override
    public void onSuccess(final T res) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                handleResult(res);
            }
        });
    }
}
