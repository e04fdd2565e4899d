/*
 * Wraps subclass work as a Runnable whose run calls execute and prints any Throwable instead of
 * propagating it.
 */
package app.analytics.core;

public abstract class BackgroundTask implements Runnable {

    public static final String TAG = BackgroundTask.class.getSimpleName();

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
