/*
 * Adds an interval field and an empty onComplete hook to background tasks.
 */
package app.analytics.core;

public abstract class PeriodicTask extends BackgroundTask {

    public int interval;

    public void onComplete() {
    }
}
