/*
 * Background task that asks the agent context to save persistent frequency-cap data.
 */
package app.analytics.core;

public final class SavePersistentTask extends BackgroundTask {
    public SavePersistentTask(EventCache eventCache) {
    }

    @Override
    public final void execute() {
        AgentContext.getInstance().savePersistentFreqCapData();
    }
}
