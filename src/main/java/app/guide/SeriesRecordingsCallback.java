/*
 * Replaces TvDataStore's series recordings with a fetched list keyed by id, then stamps the sync
 * time, persists them and notifies SERIES_RECORDINGS listeners.
 */
package app.guide;

import com.obtera.milefen.common.model.SeriesRecording;

import app.analytics.ResultListener;

import java.util.List;

public final class SeriesRecordingsCallback implements ResultListener {

    public SeriesRecordingsCallback() {
        super();
    }

    @Override
    public void onSuccess(Object result) {
        List<SeriesRecording> newRecordings = (List<SeriesRecording>) result;
        // Cleared first so series missing from the response are dropped; a repeated id keeps the
        // last entry.
        TvDataStore.seriesRecordingsById.clear();
        for(SeriesRecording recording : newRecordings) {
            TvDataStore.seriesRecordingsById.put(recording.getId(), recording);
        }


        TvDataStore.lastSyncTimestamps.put(TvDataStore.DataType.SERIES_RECORDINGS, System.currentTimeMillis());
        TvDataStore.persistAsync(TvDataStore.DataType.SERIES_RECORDINGS);
        TvDataStore.notifyListeners(TvDataStore.DataType.SERIES_RECORDINGS);
    }

    @Override
    public void onFailure(String errorReason) {

    }
}
