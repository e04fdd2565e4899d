/*
 * Holds channels, their episodes, recordings, series recordings and favorite channel ids in static
 * maps shared across the process. sync starts network fetches on new threads. Their callbacks fill
 * the maps, record the time in lastSyncTimestamps, save through persistAsync and PersistTask, and
 * call notifyListeners for the type that changed. Listeners registered for ALL hear every change.
 * init opens Paper, which PersistTask writes through, and starts loaders for saved channels and
 * recordings.
 */
package app.guide;

import android.content.Context;

import app.analytics.ServerApi;
import app.analytics.ApiResponseCallback;
import app.analytics.ChannelGuideFetchTask;
import app.analytics.GuideFetchTask;
import app.analytics.RecordingsFetchTask;
import app.analytics.ResultListener;
import app.analytics.SeriesRecordingsFetchTask;

import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.SeriesRecording;

import ui.util.ToastHelper;

import io.paperdb.Paper;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TvDataStore {
    /**
     * Becomes true once a guide listing has been numbered in fetchPrograms without an exception.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static Set<String> favoriteChannelIds = new HashSet<>();
    public static final DateTimeFormatter dateFormatter = ISODateTimeFormat.basicDate();
    /**
     * Channel numbers 1, 2, 3 and so on, given in guide response order and mapped to channel ids.
     * fetchPrograms swaps in a new map when the numbering changes.
     */
    public static Map<Long, String> channelIdsByNumber = new LinkedHashMap<>();
    /**
     * Replaced by the fetched map on each guide listing that gets that far.
     */
    public static Map<String, DirecTvChannelVideo> channelsById = new ConcurrentHashMap<>();
    /**
     * Per channel id, a concurrent sorted set of episodes. fetchPrograms and ProgramBatchCallback
     * add to these sets; neither removes from them.
     */
    public static Map<String, SortedSet<Episode>> episodesByChannel = new ConcurrentHashMap<>();
    public static Map<String, SeriesRecording> seriesRecordingsById = new LinkedHashMap<>();
    /**
     * Ordered by RecordingKey.compareTo, newest start first.
     */
    public static Map<RecordingKey, Recording> recordingsByKey = new TreeMap<>();
    /**
     * One list per DataType, filled in the static block, so get never returns null for a type.
     */
    public static final Map<DataType, List<DataListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Time of the last sync per type; fetchPrograms reads the PROGRAMS entry to decide on a full
     * refresh.
     */
    public static Map<DataType, Long> lastSyncTimestamps = new HashMap<>();

    static {
        // One synchronized listener list per data type
        for(DataType type : DataType.values()) {
            listeners.put(type, Collections.synchronizedList(new ArrayList<DataListener>()));
        }
    }


    /**
     * Opens the on-disk store and reads back what PersistTask saved, once per process.
     */
    public static void init(Context context) {
        // getAndSet lets only the first caller through, even when two threads call at once.
        if (storeOpened.getAndSet(true)) {
            return;
        }
        Paper.init(context);
        new Thread(new ChannelCacheLoader()).start();
        new Thread(new RecordingCacheLoader()).start();
    }

    public static final AtomicBoolean storeOpened = new AtomicBoolean(false);


    public enum DataType {
        /**
         * Listeners for ALL receive every notification, and sync(ALL) starts every fetch. sync has
         * no branch for CHANNELS; that type is only notified from fetchPrograms.
         */
        ALL, RECORDINGS, SERIES_RECORDINGS,  CHANNELS,  PROGRAMS, FAVORITE_CHANNELS
    }


    public static void addFavoriteChannels(List<String> channelIds) {
        // Changes the local set and notifies; this method neither fetches nor persists the
        // favorites.
        favoriteChannelIds.addAll(channelIds);
        notifyListeners(DataType.FAVORITE_CHANNELS);
    }


    public static void addListener(DataType type, DataListener dataListener) {
        listeners.get(type).add(dataListener);
    }


    public static void addRecording(Recording recording) {
        // Keyed by channel id and episode start time, so a recording with the same pair replaces
        // the earlier one.
        RecordingKey key = new RecordingKey(recording.getChannelId(), Episode.getStartTimestamp(recording.getEpisode()));
        recordingsByKey.put(key, recording);
        notifyListeners(DataType.RECORDINGS);
    }


    public static SortedSet<Episode> getEpisodes(String channelId) {
        // A null or unknown id yields an empty set. The result is a TreeSet copy, so callers can
        // iterate it while fetch threads keep adding to the shared set.
        Collection<Episode> episodes = channelId==null ? null : episodesByChannel.get(channelId);
        return episodes!=null ? new TreeSet<>(episodes) : new TreeSet<Episode>() ;
    }


    public static Set<Long> getChannelNumbers() {
        // A sorted copy, so iteration runs in ascending number and is unaffected when
        // channelIdsByNumber is swapped.
        return new TreeSet<>(channelIdsByNumber.keySet());
    }


    public static Episode getCurrentEpisode(String channelId) {
        Episode returnVal = null;

        SortedSet<Episode> sortedEpisodes = getEpisodes(channelId);

        for (Episode episode : sortedEpisodes) {
            Long start = Episode.getStartTimestamp(episode);
            if (start == null) {
                continue;
            }

            // The interval is half-open: an episode starting at 20:00 for 30 minutes counts from
            // 20:00 up to but not including 20:30, so at the boundary the next episode is found.
            // The first match in episode order wins; null if none matches.
            long end = start + (episode.getDuration() * 60 * 1000);

            if (start <= System.currentTimeMillis() && end > System.currentTimeMillis()) {
                returnVal = episode;
                break;
            }
        }
        return returnVal;
    }


    public static Recording getRecording(String channelId, Long startTimestamp) {
        RecordingKey key = new RecordingKey(channelId, startTimestamp);
        // TreeMap.get matches through compareTo: the same start time, then ToastHelper.compare on
        // the channel ids.
        return recordingsByKey.get(key);
    }


    public static SeriesRecording getSeriesRecording(String seriesId) {
        return seriesRecordingsById.get(seriesId);
    }


    /**
     * Listeners registered for ALL run before the type-specific ones, on the caller's thread,
     * which is often a fetch thread. Each list is copied first, so listeners may be added or
     * removed meanwhile, also by a listener itself.
     */
    public static void notifyListeners(DataType type) {

        for(DataListener listener : new ArrayList<>(listeners.get(DataType.ALL)) ){
            listener.onChanged();
        }

        for(DataListener listener : new ArrayList<>(listeners.get(type)) ){
            listener.onChanged();
        }
    }


    public static void removeFavorite(String channelId) {
        if (channelId == null) {
            // A null id clears every favorite.
            favoriteChannelIds.clear();
        } else {
            favoriteChannelIds.remove(channelId);
        }
        notifyListeners(DataType.FAVORITE_CHANNELS);
    }


    public static boolean removeListener(DataType type, DataListener dataListener) {
        // Returns whether the listener was registered for that type.
        return listeners.get(type).remove(dataListener);
    }


    public static void removeRecording(Recording recording) {
        recordingsByKey.remove(new RecordingKey(recording.getChannelId(), Episode.getStartTimestamp(recording.getEpisode())));
        notifyListeners(DataType.RECORDINGS);
    }


    public static void sync(DataType dataType, boolean force) {
        // force only matters for programs; the other fetches always reload.
        switch (dataType) {
            case ALL:
                fetchPrograms(force);
                fetchRecordings();
                fetchSeriesRecordings();
                fetchFavoriteChannels(null);
                break;
            case FAVORITE_CHANNELS:
                fetchFavoriteChannels(null);
                break;
            case PROGRAMS:
                fetchPrograms(force);
                break;
            case RECORDINGS:
                fetchRecordings();
                break;
            case SERIES_RECORDINGS:
                fetchSeriesRecordings();
                break;
        }
    }

    public static void fetchFavoriteChannels(final ResultListener<String> listener) {
        // When given, listener hears of success before the FAVORITE_CHANNELS listeners do. On
        // failure the set is left as it was and only listener is told.
        ServerApi.service.getFavoriteChannels().enqueue(new ApiResponseCallback(new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                List<String> favoriteChannels = (List<String>) result;
                favoriteChannelIds.clear();
                for(String channelId : favoriteChannels) {
                    favoriteChannelIds.add(channelId);
                }
                if(listener!=null) {
                    listener.onSuccess(null);
                }
                notifyListeners(DataType.FAVORITE_CHANNELS);
            }

            @Override
            public void onFailure(String errorReason) {
                if(listener!=null) {
                    listener.onFailure(errorReason);
                }
            }
        }));
    }


    public static void fetchPrograms(boolean force) {
        Long lastFetch = lastSyncTimestamps.get(DataType.PROGRAMS);
        // Full refresh when forced, never synced, or last synced over a day ago: a stamp 25 hours
        // old triggers one, a 23-hour-old one does not. The stamp is set now, before the fetch
        // succeeds, so another call within a day is incremental even if this fetch fails.
        boolean fullRefresh = force || lastFetch ==null || lastFetch < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        lastSyncTimestamps.put(DataType.PROGRAMS, System.currentTimeMillis());

        new Thread(new GuideFetchTask(new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                List<DirecTvChannelVideo> videoChannels = (List<DirecTvChannelVideo>) result;
                ArrayList<List<String>> channelIdBatches = new ArrayList<>();
                // Filled aside and swapped in whole: readers never see a half-built map.
                Map<String, DirecTvChannelVideo> fetchedById = Collections.synchronizedMap(new LinkedHashMap<String, DirecTvChannelVideo>());

                try {
                    Map<Long,String> tempIdsByNumber = new LinkedHashMap<>();
                    List<String> currentIdBatch = new ArrayList<>();
                    long channelNumber = 1;
                    boolean numberingChanged=false;
                    boolean freshStart=false;

                    // Numbers follow response order from 1. numberingChanged becomes true if a
                    // channel is new or its id was not already at that number, as when two
                    // channels swap places.
                    for(DirecTvChannelVideo video : videoChannels) {
                        DirecTvChannelVideo existingChannel = channelsById.get(video.getId());
                        if(existingChannel==null || !existingChannel.getId().equals(channelIdsByNumber.get(channelNumber))) {
                            numberingChanged = true;
                        }

                        SortedSet<Episode> episodes = episodesByChannel.get(video.getId());
                        tempIdsByNumber.put(channelNumber++, video.getId());
                        fetchedById.put(video.getId(), video);

                        // Incremental runs fetch only channels that are new or have no episode set
                        // yet; full runs fetch them all.
                        if (fullRefresh || existingChannel==null || episodes == null) {
                            currentIdBatch.add(video.getId());
                        }

                        // Batches of 50: 120 queued channels give batches of 50, 50 and 20, so
                        // pendingBatches starts at 3.
                        if (currentIdBatch.size() >= 50) {
                            channelIdBatches.add(currentIdBatch);
                            currentIdBatch = new ArrayList<>();
                        }

                        // A channel without a set gets one now, and freshStart makes PROGRAMS
                        // listeners hear of it before the batches finish.
                        if(episodes==null) {
                            freshStart = true;
                            episodes = new ConcurrentSkipListSet<>();
                            episodesByChannel.put(video.getId(), episodes);
                        }

                        // The listing's current episode goes in at once, so a now-playing entry
                        // exists before the detailed batches arrive.
                        if(video.getCurrentEpisode()!=null) {
                            episodes.add(video.getCurrentEpisode());
                        }
                    }

                    channelsById = fetchedById;
                    // Channels gone from the end of the list leave every other number as it was.
                    if(tempIdsByNumber.size() != channelIdsByNumber.size()) {
                        numberingChanged = true;
                    }

                    // The number-to-id map is swapped whole, so readers on other threads never
                    // see it part-filled, and persisted only when the numbering changed.
                    if(numberingChanged) {
                        channelIdsByNumber = Collections.synchronizedMap(tempIdsByNumber);
                        notifyListeners(DataType.CHANNELS);
                        persistAsync(DataType.CHANNELS);
                    }
                    if(freshStart) {
                        notifyListeners(DataType.PROGRAMS);
                    }
                    // The last, partial batch; if nothing was queued the list stays empty.
                    if(currentIdBatch.size()>0) {
                        channelIdBatches.add(currentIdBatch);
                    }
                    initialized.set(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even if the block above threw, starting whatever batches were complete.
                // With zero batches no ProgramBatchCallback exists, so the stamp set above is the
                // only one and programs are not persisted.
                final AtomicInteger pendingBatches = new AtomicInteger(channelIdBatches.size());

                for(List<String> batch: channelIdBatches) {
                    // Every callback gets the same counter; the last batch to finish does the
                    // persisting and notifying.
                    final ProgramBatchCallback batchListener = new ProgramBatchCallback(this, pendingBatches);
                    new Thread(new ChannelGuideFetchTask(batch, batchListener)).start();
                }
            }

            @Override
            public void onFailure(String errorReason) {

            }
        })).start();
    }


    private static void fetchSeriesRecordings() {
        ResultListener seriesRecordingsCallback = new SeriesRecordingsCallback();

        new Thread(new SeriesRecordingsFetchTask(seriesRecordingsCallback)).start();
    }


    private static void fetchRecordings() {
        ResultListener recordingsLoadCallback = new RecordingsLoadCallback();

        new Thread(new RecordingsFetchTask(recordingsLoadCallback)).start();
    }


    public static boolean hasFavorites() {
        return !favoriteChannelIds.isEmpty();
    }


    public static void persistAsync(DataType type) {
        // The lock covers only starting the thread; each PersistTask then runs on its own thread
        // outside it.
        synchronized (TvDataStore.class) {
            new Thread(new PersistTask(type)).start();
        }
    }



    public static boolean isFavorite(final String channelId) {
        return favoriteChannelIds.contains(channelId);
    }


    public static DirecTvChannelVideo getChannel(String channelId) {
        return channelsById.get(channelId);
    }


    public static DirecTvChannelVideo getChannelByNumber(long channelNumber) {
        return channelsById.get(channelIdsByNumber.get(channelNumber));
    }


    public static List<DirecTvChannelVideo> getAllChannels() {
        // A copy in the map's iteration order, which after a guide fetch is response order.
        return new ArrayList<>(channelsById.values());
    }


    public static void saveEpisodesByDay() {
        // Groups episodes by date key, then channel id, then sorted episodes. The key is Joda's
        // basic ISO date, eight digits of year, month and day, printed in the default time zone.
        Map<String, Map<String, SortedSet<Episode>>> byDay = new HashMap<>();
        for(String channelId : episodesByChannel.keySet()) {
            for(Episode episode : episodesByChannel.get(channelId)) {
                Long startTimestamp = Episode.getStartTimestamp(episode);
                // Episodes without a start time cannot be dated and are not saved.
                if(startTimestamp == null) {
                    continue;
                }

                String dateKey = dateFormatter.print(startTimestamp);
                Map<String, SortedSet<Episode>> forDate = byDay.get(dateKey);
                if(forDate==null) {
                    forDate = new HashMap<>();
                    byDay.put(dateKey, forDate);
                }
                synchronized (forDate) {
                    SortedSet<Episode> forChannel = forDate.get(channelId);
                    if (forChannel == null) {
                        forChannel = new TreeSet<>();
                        forDate.put(channelId, forChannel);
                    }
                    forChannel.add(episode);
                }
            }
        }

        // One write per date into the channelEpisodes book, so each day is stored under its own
        // key.
        for(String date: byDay.keySet()) {
            Map<String, SortedSet<Episode>> map = byDay.get(date);
            Paper.book("channelEpisodes").write(date, map);
        }
    }


    public interface DataListener {
        void onChanged();
    }


    /**
     * Identifies a recording by channel id and start time. equals and hashCode use both fields,
     * and a null channel id equals only null.
     */
    public static class RecordingKey implements Serializable, Comparable {
        public String channelId;
        public long startTimestamp;

        public RecordingKey(String channelId, long startTimestamp) {
            this.channelId = channelId;
            this.startTimestamp = startTimestamp;
        }

        @Override
        public boolean equals(Object obj) {
            if(this==obj) {
                return true;
            }
            if(obj==null || obj.getClass()!=RecordingKey.class) {
                return false;
            }

            RecordingKey other = (RecordingKey)obj;
            if(other.startTimestamp != startTimestamp) {
                return false;
            }

            return (channelId!=null ? channelId.equals(other.channelId) : other.channelId==null);
        }


        @Override
        public int hashCode() {
            // Folds the 64-bit time into 32 bits as Long.hashCode does, then mixes in the channel
            // id's hash.
            int result = (int)(startTimestamp ^ (startTimestamp >>> 32));
            return result * 31 + (channelId!=null ? channelId.hashCode() : 0);
        }


        @Override
        public int compareTo(Object obj) {
            RecordingKey other = (RecordingKey)obj;
            // The arguments are reversed, so keys sort by start time descending: a 21:00 recording
            // comes before a 20:00 one.
            int comparison = Long.compare(other.startTimestamp, startTimestamp);
            return (comparison==0) ? ToastHelper.compare(other.channelId, channelId) : comparison;
        }
    }
}
