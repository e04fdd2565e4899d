/*
 * Stand-in for the programme-guide library's tv.util.LongMultiMap: a map from a long key to a set
 * of values. Sets freed by remove() are kept for reuse in cachedSets (cacheCount is the index of
 * the top one, -1 when none); the owner may drop them to trim memory.
 */
package tv.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LongMultiMap<T> {
    private static final int CACHE_SIZE = 8;

    private final Map<Long, Set<T>> map = new HashMap<>();
    @SuppressWarnings("unchecked")
    public final Set<T>[] cachedSets = (Set<T>[]) new Set[CACHE_SIZE];
    public int cacheCount = -1;

    public synchronized void put(long key, T value) {
        Set<T> set = map.get(key);
        if (set == null) {
            if (cacheCount >= 0) {
                set = cachedSets[cacheCount];
                cachedSets[cacheCount--] = null;
            } else {
                set = new HashSet<>();
            }
            map.put(key, set);
        }
        set.add(value);
    }

    public synchronized void remove(long key, T value) {
        Set<T> set = map.get(key);
        if (set == null || !set.remove(value) || !set.isEmpty()) {
            return;
        }
        map.remove(key);
        if (cacheCount < CACHE_SIZE - 1) {
            cachedSets[++cacheCount] = set;
        }
    }
}
