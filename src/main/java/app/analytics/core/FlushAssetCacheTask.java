/*
 * Background task that flushes the manager's asset cache, doing nothing when there is none.
 */
package app.analytics.core;

public final class FlushAssetCacheTask extends BackgroundTask {
    public FlushAssetCacheTask(EventCache eventCache) {
    }

    @Override
    public final void execute() {
        AssetCache assetCache = AgentContext.getInstance().getAssetCacheManager().assetCache;
        if (assetCache != null) {
            assetCache.flush();
        }
    }
}
