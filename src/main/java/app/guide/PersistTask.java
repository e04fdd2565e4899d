/*
 * Writes one kind of TvDataStore data to the Paper key-value store on the thread that runs it,
 * then writes the sync timestamps every time. Channels, recordings and series recordings go to the
 * default book under fixed keys; programs go through saveEpisodesByDay.
 */
package app.guide;

import io.paperdb.Paper;

public final class PersistTask implements Runnable{
    public final TvDataStore.DataType dataType;

    public PersistTask(TvDataStore.DataType dataType) {
        this.dataType = dataType;
    }


    @Override
    public void run() {
        try {
            switch (dataType) {
                // ALL and FAVORITE_CHANNELS save nothing of their own, only the timestamps below.
                case ALL:
                    break;
                case CHANNELS:
                    Paper.book().write("channels", TvDataStore.channelsById);
                    Paper.book().write("channelIds", TvDataStore.channelIdsByNumber);
                    break;
                case FAVORITE_CHANNELS:
                    break;
                case PROGRAMS:
                    TvDataStore.saveEpisodesByDay();
                    break;
                case RECORDINGS:
                    Paper.book().write("recordings", TvDataStore.recordingsByKey);

                    break;
                case SERIES_RECORDINGS:
                    Paper.book().write("seriesRecordings", TvDataStore.seriesRecordingsById);

                    break;
            }
            Paper.book().write("lastSyncTimestamps", TvDataStore.lastSyncTimestamps);
        } catch (Exception e) {
            // Any failure is printed and dropped, so callers of persistAsync never learn of it.
            e.printStackTrace();
        }
    }
}
