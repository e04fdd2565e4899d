/*
 * Background task that calls scheduleFlush on its reporter, which starts a send pass if allowed.
 */
package app.analytics.core;

public final class FlushTask extends BackgroundTask {
    public final AsyncReporter reporter;

    public FlushTask(AsyncReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void execute() {
        AsyncReporter.scheduleFlush(reporter);
    }
}
