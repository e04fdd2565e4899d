/*
 * Background task that runs sendAndClear on its event cache, uploading and then clearing its
 * events.
 */
package app.analytics.core;

public final class SaveTask extends BackgroundTask {
    public final EventCache eventCache;

    public SaveTask(EventCache eventCache) {
        this.eventCache = eventCache;
    }

    @Override
    public final void execute() {
        EventCache.sendAndClear(eventCache);
    }
}
