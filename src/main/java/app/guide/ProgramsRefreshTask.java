/*
 * Rebuilds EpgDataSource's rows from TvDataStore on the thread that runs it, then tells the
 * source's listeners through its handler. Channels are visited in ascending number. Each one gets
 * a fresh list of programs built from a sorted copy of its episodes.
 */
package app.guide;

import com.obtera.milefen.common.model.Episode;

import tv.data.Program;
import tv.data.ProgramManager;

import java.util.ArrayList;
import java.util.SortedSet;

public class ProgramsRefreshTask implements Runnable {
    public final EpgDataSource source;


    public ProgramsRefreshTask(EpgDataSource epgDataSource) {
        source = epgDataSource;
    }

    @Override
    public void run() {
        for(Long channelNumber : TvDataStore.getChannelNumbers()) {
            ArrayList<Program> programsForChannel = new ArrayList();
            SortedSet<Episode> episodes = TvDataStore.getEpisodes(TvDataStore.channelIdsByNumber.get(channelNumber));

            for(Episode episode : episodes) {
                // Episodes without a start time are skipped here, so buildProgram never puts a
                // null into a row.
                if(Episode.getStartTimestamp(episode)==null) {
                    continue;
                }
                Program program = source.buildProgram(channelNumber, episode);
                programsForChannel.add(program);

            }
            // Replaces the channel's list whole; rows of numbers no longer listed stay in the map.
            source.rowsByChannel.put(channelNumber, programsForChannel);
        }

        source.handler.post(new Runnable() {
            @Override
            public void run() {
                for(ProgramManager.Listener listener : source.listeners) {
                    listener.onProgramsUpdated();
                }
            }
        });
    }
}
