/*
 * Background task that shuts down a running asset cache. It cancels and interrupts the worker
 * thread, drops pending and loaded assets, and marks the cache stopped, all under the cache's
 * lock.
 */
package app.analytics.core;

public final class StopAssetCacheTask extends BackgroundTask {
    public StopAssetCacheTask(EventCache eventCache) {
    }

    @Override
    public final void execute() {
        AssetCache assetCache = AgentContext.getInstance().getAssetCacheManager().assetCache;
        if (assetCache != null) {
            synchronized (assetCache) {
                // Does nothing if the cache is not running, so repeated stops have no effect.
                if (assetCache.running) {
                    // stop the worker thread
                    AssetWorker worker = assetCache.worker;
                    if (worker != null) {
                        // The cancelled flag is set before the interrupt, and the reference is
                        // then cleared from the cache.
                        worker.cancelled = true;
                        worker.interrupt();
                        assetCache.worker = null;
                    }
                    assetCache.pendingAssets.clear();
                    assetCache.loadedAssets.clear();
                    assetCache.running = false;
                }
            }
        }
    }
}
