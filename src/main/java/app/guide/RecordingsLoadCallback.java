/*
 * Handles a successful recordings fetch by rebuilding the store's recording map, stamping the sync
 * time, persisting in the background and notifying RECORDINGS listeners. Failures are ignored.
 */
package app.guide;

import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;

import app.analytics.ResultListener;

import java.util.List;

public final class RecordingsLoadCallback implements ResultListener {
    @Override
    public void onSuccess(final Object result) {
        // The result must be a List, or this cast fails. Its elements are checked as Recording
        // only in the loop.
        final List<Recording> recordings = (List<Recording>) result;
        // The received list replaces all recordings. Keys are built from the channel id and the
        // episode start time.
        TvDataStore.recordingsByKey.clear();
        for (final Recording recording : recordings) {
            // Two recordings with the same channel and start time share a key, and the later one
            // in the list wins.
            TvDataStore.recordingsByKey.put(new TvDataStore.RecordingKey(recording.getChannelId(), Episode.getStartTimestamp(recording.getEpisode())), recording);
        }
        TvDataStore.lastSyncTimestamps.put(TvDataStore.DataType.RECORDINGS, System.currentTimeMillis());
        TvDataStore.persistAsync(TvDataStore.DataType.RECORDINGS);
        TvDataStore.notifyListeners(TvDataStore.DataType.RECORDINGS);
    }
    
    @Override
    public void onFailure(final String error) {
    
    }
}
