/*
 * Stand-in for the Android TV companion library's
 * com.google.android.media.tv.companionlibrary.EpgSyncJobService: a JobService whose subclass
 * lists the channels and each channel's programmes. When the job starts, this base runs
 * getChannels() and getProgramsForChannel(...) for the sync period off the main thread and keeps
 * the result in memory (it writes nothing to the system's TV provider), then finishes the job.
 */
package com.google.android.media.tv.companionlibrary;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.media.tv.TvContract;
import android.net.Uri;

import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class EpgSyncJobService extends JobService {
    static final long SYNC_PERIOD_MS = TimeUnit.DAYS.toMillis(2);

    /** The channels and their programmes from the last finished sync. */
    volatile Map<Channel, List<Program>> syncedPrograms = new LinkedHashMap<>();

    public abstract List<Channel> getChannels();

    public abstract List<Program> getProgramsForChannel(Uri channelUri, Channel channel, long startMs, long endMs);

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                long end = start + SYNC_PERIOD_MS;
                Map<Channel, List<Program>> result = new LinkedHashMap<>();
                for (Channel channel : getChannels()) {
                    // The URI is built from the channel's original network ID, whereas the library
                    // passes the URI of the channel's row in the TV provider.
                    Uri channelUri = TvContract.buildChannelUri(channel.getOriginalNetworkId());
                    result.put(channel, getProgramsForChannel(channelUri, channel, start, end));
                }
                syncedPrograms = result;
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
