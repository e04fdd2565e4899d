package app.guide;

import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.DirecTvChannelVideo;

import io.paperdb.Paper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Loads the persisted sync times, channels and daily episode caches from Paper into TvDataStore.
 */
public final class ChannelCacheLoader implements Runnable {
    @Override
    public void run() {
        try {
            TvDataStore.lastSyncTimestamps = Paper.book().read("lastSyncTimestamps", new HashMap<TvDataStore.DataType, Long>());
            final String today = TvDataStore.dateFormatter.print(System.currentTimeMillis());
            
            TvDataStore.channelsById = Collections.synchronizedMap(Paper.book().read("channels", new LinkedHashMap<String, DirecTvChannelVideo>()));
            TvDataStore.channelIdsByNumber = Collections.synchronizedMap(Paper.book().read("channelIds", new LinkedHashMap<Long, String>()));
            
            // Channel listeners fire before any episodes are read, so channels can be shown first.
            TvDataStore.notifyListeners(TvDataStore.DataType.CHANNELS);
            
            final TreeSet<String> cachedDays = new TreeSet<>(Paper.book("channelEpisodes").getAllKeys());
            
            // With no cached days the loop never runs, so initialized has to be set here.
            if (cachedDays.size() == 0) {
                TvDataStore.initialized.set(true);
            }
            
            int keptDays = 0;
            for (final String day : cachedDays) {
                // drop cached days that are older than today
                if (TvDataStore.dateFormatter.parseDateTime(day).isBefore(TvDataStore.dateFormatter.parseDateTime(today))) {
                    Paper.book("channelEpisodes").delete(day);
                    continue;
                }
                final Map<String, SortedSet<Episode>> cachedDay = Paper.book("channelEpisodes").read(day, new HashMap<String, SortedSet<Episode>>());
                
                for (final String channelId : cachedDay.keySet()) {
                    // Merges into existing per-channel sets rather than replacing them, so
                    // episodes already in memory are kept. The skip-list set allows concurrent
                    // reads during the merge.
                    SortedSet<Episode> channelEpisodes = TvDataStore.episodesByChannel.get(channelId);
                    if (channelEpisodes == null) {
                        channelEpisodes = new ConcurrentSkipListSet<>();
                        TvDataStore.episodesByChannel.put(channelId, channelEpisodes);
                    }
                    channelEpisodes.addAll(cachedDay.get(channelId));
                }
                
                // Program listeners fire once for each day that is kept.
                TvDataStore.notifyListeners(TvDataStore.DataType.PROGRAMS);
                // initialized is set after the first kept day is merged, not after all of them.
                if (keptDays++ == 0) {
                    TvDataStore.initialized.set(true);
                }
            }
            // Only older days were cached: all were dropped, and nothing is left to wait for.
            if (keptDays == 0) {
                TvDataStore.initialized.set(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
