/*
 * Background task that pauses the shared reporter, so scheduleFlush starts no new pass.
 */
package app.analytics.core;

public final class DisableReportingTask extends BackgroundTask {
    public DisableReportingTask(EventCache eventCache) {
    }

    @Override
    public final void execute() {
        AgentContext.getInstance().getAsyncReporter().paused = true;
    }
}
