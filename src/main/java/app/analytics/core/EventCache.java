/*
 * Keeps an in-memory map of event holders by key, persists it through eventLoader, and turns it
 * into an ad log for upload. getEvent fetches or creates holders, restoreEvents merges stored ones
 * back, and saveToFile writes the current values. sendAndClear builds the log, hands it to the ad
 * data sender, then empties both the map and the store. Each of these methods holds the instance
 * lock, so they never interleave.
 */
package app.analytics.core;

import android.os.SystemClock;

import com.flurry.sdk.bq;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventCache {
    public static final int VERSION = 0;
    // == FIELDS ==
    public final Map<String, CastContextHolder> events;
    public Uploader uploader;

    public SessionData sessionData;
    public SessionInfo sessionInfo;
    public StatusInfo statusInfo;
    public CacheHolder cache;
    /**
     * Last value returned by nextTimestamp; it is volatile, so reads outside the lock see the
     * newest value.
     */
    public volatile long lastTimestamp = 0;
    public String sessionId;
    /**
     * Store for persisted events; it must be set before saveToFile, sendAndClear or LoadCacheTask
     * use it.
     */
    public Store<List<CastContextHolder>> eventLoader;
    public File cacheFile;

    // == CONSTRUCTORS ==
    public EventCache() {
        // getEvent and restoreEvents take the instance lock too, so an event added while
        // sendAndClear runs is not cleared unsent.
        events = Collections.synchronizedMap(new HashMap<String, CastContextHolder>());
    }

    // == PUBLIC METHODS ==
    public static void sendAndClear(EventCache cache) {
        synchronized (cache) {
            // convert the cached events into an ad log
            ArrayList<CastContextHolder> eventList = new ArrayList<>(cache.events.values());
            List<TemplateEvent> copy = AdUtils.copyEvents(eventList);
            AdLog adLog;
            // With no events no log is built, yet the map and store are still cleared below.
            if (copy.isEmpty()) {
                adLog = null;
            } else {
                String identifier = com.facebook.login.x.f();
                List<MetaInfo> meta = AdUtils.getMeta();
                adLog = new AdLog();
                adLog.identifier = identifier;
                adLog.meta = meta;
                adLog.events = copy;
                adLog.timestamp = System.currentTimeMillis();
                adLog.agentVersion = Integer.toString((Integer) Settings.getSettings().getValue("AgentVersion"));
            }
            if (adLog != null) {
                AdDataSender adDataSender = AgentContext.getInstance().getAdDataSender();
                // The singleton is created lazily under its class lock, so concurrent callers
                // create only one.
                synchronized (AdLogUrls.class) {
                    if (AdLogUrls.instance == null) {
                        AdLogUrls.instance = new AdLogUrls();
                    }
                }
                // The UseHttps setting picks the scheme, and the same path is appended to either
                // host.
                String url = (((Boolean) Settings.getSettings().getValue("UseHttps"))
                        ? "https://adlog.flurry.com" : "http://adlog.flurry.com") + "/v2/postAdLog.do";
                adDataSender.send(adLog,
                        url,
                        com.facebook.login.x.f(),
                        Integer.toString((Integer) Settings.getSettings().getValue("AgentVersion")));
            }
            // clear the cached and stored events
            cache.events.clear();
            // Clearing happens whether or not a log was built.
            cache.eventLoader.clear();
        }
    }

    public final synchronized CastContextHolder getEvent(String key) {
        CastContextHolder event = events.get(key);
        if (event == null) {
            event = new CastContextHolder(key);
            // Past 32767 cached events a new holder is still returned but not stored, so data
            // written to it is not kept in the map.
            if (events.size() < 32767) { // cap the number of cached events
                events.put(event.key, event);
            }
        }
        return event;
    }

    /**
     * A holder whose key is already cached replaces the existing entry.
     */
    public final synchronized void restoreEvents(List<CastContextHolder> cachedEvents) {
        for (CastContextHolder event : cachedEvents) {
            events.put(event.key, event);
        }
    }

    /**
     * Returns a strictly increasing value: elapsed realtime after the subtraction below, or last +
     * 1 when that has not advanced; e.g. with last 5000 and a computed 4990 it returns 5001.
     */
    public final synchronized long nextTimestamp() {
        long timestamp = SystemClock.elapsedRealtime();
        bq.a();
        timestamp -= Long.valueOf(bq.e());
        if (timestamp <= lastTimestamp) {
            timestamp = lastTimestamp + 1;
            lastTimestamp = timestamp;
        }
        lastTimestamp = timestamp;
        return lastTimestamp;
    }

    public final synchronized void saveToFile() {
        // Writes a copied list rather than the live values view of the synchronized map.
        eventLoader.write(new ArrayList<>(events.values()));
    }
}
