package app.analytics.core;

import java.util.List;

/**
 * Loads cached events into memory. If the store has none but a cache file exists, its events are
 * moved into the store.
 */
public final class LoadCacheTask extends BackgroundTask {
    public final EventCache eventCache;

    public LoadCacheTask(EventCache eventCache) {
        this.eventCache = eventCache;
    }

    @Override
    public final void execute() {
        EventCache cache = eventCache;
        synchronized (cache) {
            List<CastContextHolder> cachedEvents = cache.eventLoader.read();
            if (cachedEvents != null) {
                cache.restoreEvents(cachedEvents);
            } else if (cache.cacheFile.exists()) { // move events from the cache file into the store
                cachedEvents = FileIO.readEvents(cache.cacheFile);
                if (cachedEvents != null) {
                    cache.restoreEvents(cachedEvents);
                }
                // The file is deleted whether or not reading succeeded, and the store is then
                // rewritten from memory.
                cache.cacheFile.delete();
                cache.saveToFile();
            }
        }
    }
}
