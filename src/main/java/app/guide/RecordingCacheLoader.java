/*
 * Restores persisted recordings and series recordings from Paper into TvDataStore. It notifies
 * RECORDINGS listeners after the first step and SERIES_RECORDINGS listeners after the second.
 */
package app.guide;

import com.obtera.milefen.common.model.Recording;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.TreeMap;

public final class RecordingCacheLoader implements Runnable {
    @Override
    public void run() {
        try {
            final TreeMap<TvDataStore.RecordingKey, Recording> recordings = Paper.book().read("recordings", new TreeMap<TvDataStore.RecordingKey, Recording>());
            // Merges into the existing map rather than replacing it, so entries already present
            // that are not in the cache are kept.
            TvDataStore.recordingsByKey.putAll(recordings);
            
            TvDataStore.notifyListeners(TvDataStore.DataType.RECORDINGS);
            
            TvDataStore.seriesRecordingsById = Paper.book().read("seriesRecordings", new HashMap());
            
            TvDataStore.notifyListeners(TvDataStore.DataType.SERIES_RECORDINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
