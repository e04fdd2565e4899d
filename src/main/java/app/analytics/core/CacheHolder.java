/*
 * Owns a CacheStore created fresh with each holder instance.
 */
package app.analytics.core;

public class CacheHolder {

    public CacheStore store;

    public CacheHolder() {
        store = new CacheStore();
    }

}
