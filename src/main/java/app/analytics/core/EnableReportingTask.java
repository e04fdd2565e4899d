/*
 * Background task that unpauses the shared reporter and then posts a flush task, so reports held
 * while paused get sent.
 */
package app.analytics.core;

public final class EnableReportingTask extends BackgroundTask {
    public EnableReportingTask(EventCache eventCache) {
    }

    @Override
    public final void execute() {
        AsyncReporter asyncReporter = AgentContext.getInstance().getAsyncReporter();
        asyncReporter.paused = false;
        AgentContext.getInstance().postOnBackgroundHandler(new FlushTask(asyncReporter));
    }
}
