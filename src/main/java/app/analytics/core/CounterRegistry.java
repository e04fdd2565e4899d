/*
 * Lazily creates one shared registry under a lock; its counters map keeps names in sorted string
 * order.
 */
package app.analytics.core;

import java.util.TreeMap;

public class CounterRegistry {
    public static final String TAG = "a5";

    public final TreeMap<String, Integer> counters = new TreeMap<>();

    public static CounterRegistry instance;

    public static synchronized CounterRegistry getInstance() {
        if (instance == null) {
            instance = new CounterRegistry();
        }
        return instance;
    }
}
