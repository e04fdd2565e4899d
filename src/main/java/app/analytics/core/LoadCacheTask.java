/*
 * Background task that fills the event cache from its store. When the store yields nothing, it
 * reads the older cache file instead, saves those events into the store and deletes the file. It
 * holds the cache's lock throughout, so no other synchronized cache method runs during the load.
 */
package app.analytics.core;

import java.util.List;

public final class LoadCacheTask extends BackgroundTask {
    public final EventCache eventCache;

    public LoadCacheTask(EventCache eventCache) {
        this.eventCache = eventCache;
    }

    @Override
    public final void execute() {
        synchronized (eventCache) {
            List<CastContextHolder> cachedEvents = eventCache.eventLoader.read();
            if (cachedEvents != null) {
                eventCache.restoreEvents(cachedEvents);
            } else if (eventCache.cacheFile.exists()) { // move events from the cache file into the store
                cachedEvents = FileIO.readEvents(eventCache.cacheFile);
                if (cachedEvents != null) {
                    eventCache.restoreEvents(cachedEvents);
                }
                // The file is deleted and the store is written even when reading the file returned
                // null.
                eventCache.cacheFile.delete();
                eventCache.saveToFile();
            }
        }
    }
}
