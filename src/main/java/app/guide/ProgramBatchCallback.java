/*
 * Receives one batch of channel guide data and merges it into TvDataStore's per-channel episode
 * sets. All batches of one fetch share a counter. The batch that brings it to zero records the
 * sync time, persists the programs and notifies PROGRAMS listeners.
 */
package app.guide;

import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.Episode;

import app.analytics.ResultListener;

import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

public class ProgramBatchCallback implements ResultListener {
    /**
     * Count of batches still outstanding, shared by every callback of one fetchPrograms run.
     */
    public final AtomicInteger pendingBatches;


    public ProgramBatchCallback(ResultListener parent, AtomicInteger pendingBatches) {
        this.pendingBatches = pendingBatches;
    }


    @Override
    public void onSuccess(Object result) {
        List<DirecTvChannelVideo> channels = (List<DirecTvChannelVideo>) result;

        try {
            for (DirecTvChannelVideo channel : channels) {
                SortedSet<Episode> episodes = TvDataStore.episodesByChannel.get(channel.getId());
                if (episodes == null) {
                    // A skip-list set ordered by Episode's comparison. An episode that compares
                    // equal to one already held is not added again, so overlapping batches leave
                    // no duplicates.
                    episodes = new ConcurrentSkipListSet<>();
                    TvDataStore.episodesByChannel.put(channel.getId(), episodes);
                }
                if (channel.getCurrentEpisode() != null) {
                    episodes.add(channel.getCurrentEpisode());
                }
                episodes.addAll(channel.getUpcomingEpisodes());
            }

            // Only the callback that sees zero does the closing steps, so they run once per fetch
            // even when batches finish on different threads at the same time.
            int decrementedPending = pendingBatches.decrementAndGet();

            if (decrementedPending == 0) {
                TvDataStore.lastSyncTimestamps.put(TvDataStore.DataType.PROGRAMS, System.currentTimeMillis());
                TvDataStore.persistAsync(TvDataStore.DataType.PROGRAMS);
                TvDataStore.notifyListeners(TvDataStore.DataType.PROGRAMS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorReason) {

    }
}
