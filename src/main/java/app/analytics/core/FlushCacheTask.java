/*
 * Background task that writes the event cache's current events to its store through saveToFile.
 */
package app.analytics.core;

public final class FlushCacheTask extends BackgroundTask {
    public final EventCache eventCache;

    public FlushCacheTask(EventCache eventCache) {
        this.eventCache = eventCache;
    }

    @Override
    public final void execute() {
        eventCache.saveToFile();
    }
}
