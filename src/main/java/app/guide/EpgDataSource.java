/*
 * Turns TvDataStore's episodes into ProgramManager programs for the program guide. start()
 * registers for PROGRAMS changes and launches a ProgramsRefreshTask. That task converts each
 * channel's episodes through buildProgram into rowsByChannel, then notifies the registered
 * listeners on the handler's thread. getPrograms serves slices of those rows from a given start
 * time, while getCurrentProgram builds one program straight from the store. Unpausing empties the
 * rows and launches another refresh.
 */
package app.guide;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;

import com.obtera.milefen.common.model.Episode;
import com.milefen.android.R;

import tv.data.Program;
import tv.data.ProgramManager;
import tv.data.ProgramUpdateListener;
import tv.util.GenreUtils;
import tv.util.LongMultiMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EpgDataSource extends ProgramManager {
    public static final int FIRST_INDEX = 0;
    private static final long REFRESH_DELAY = TimeUnit.MINUTES.toMillis(5);
    private static final long TIME_INTERVAL = TimeUnit.MINUTES.toMillis(10);
    private static final long TIME_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    private static final long STATUS_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    private static final long LOADING_DELAY = TimeUnit.MINUTES.toMillis(30);
    private static final long DB_EXPIRY_INTERVAL = TimeUnit.DAYS.toMillis(2);

    public Context context;
    /**
     * Set by the first start() and never cleared in this class, so later calls return at once.
     */
    public boolean started;
    /** Registered in the static data store by start(); the activity removes it when destroyed. */
    public TvDataStore.DataListener programsListener;
    public boolean paused;
    /**
     * Created along with the source, so it posts to the looper of the thread that constructed it;
     * ProgramsRefreshTask notifies listeners through it.
     */
    public Handler handler = new Handler();
    /**
     * Program update listeners keyed by channel number; trimMemory clears its cached sets.
     */
    public final LongMultiMap<ProgramUpdateListener> timeListeners = new LongMultiMap<ProgramUpdateListener>();
    /**
     * Guide listeners that each ProgramsRefreshTask notifies after rebuilding the rows.
     */
    public final Set<Listener> listeners = new HashSet<Listener>();
    /**
     * Rows keyed by channel number, each in the order of the channel's episodes. A refresh puts a
     * new list per channel rather than editing the old one, so a view returned earlier by
     * getPrograms keeps its contents.
     */
    public Map<Long, ArrayList<Program>> rowsByChannel = new HashMap<>();
    public long timeOffset;
    /**
     * Holds the placeholder programs used as binary-search keys in getPrograms, keyed by start
     * time. Repeated lookups at the same time, on any channel, reuse one object; at most ten are
     * kept.
     */
    public final LruCache<Long, Program> programCache;


    public EpgDataSource(Context context) {
        super(context);
        programCache = new LruCache<>(10);
        this.context = context;
    }


    @Override
    public void trimMemory(int level) {
        // Nulls the cached sets from index cacheCount down to zero, leaving cacheCount at -1.
        for (; timeListeners.cacheCount >= 0; ) {
            timeListeners.cachedSets[timeListeners.cacheCount--] = null;
        }
    }


    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }


    @Override
    public void addProgramUpdateListener(long channelNumber, ProgramUpdateListener listener) {
        timeListeners.put(channelNumber, listener);
    }


    @Override
    public void stop() {
    }


    @Override
    public void start() {
        if(started) {
            return;
        }
        started = true;

        // Kept in programsListener so it can be unregistered. notifyListeners calls it on
        // whichever thread sent the change, so the rebuild is moved onto a new thread.
        TvDataStore.addListener(TvDataStore.DataType.PROGRAMS, programsListener = new TvDataStore.DataListener() {
            @Override
            public void onChanged() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new ProgramsRefreshTask(EpgDataSource.this)).start();

                    }
                }).start();
            }
        });

        // First rebuild, from whatever the store already holds.
        new Thread(new ProgramsRefreshTask(this)).start();
    }


    @Override
    public Program getCurrentProgram(long channelNumber) {
        // An unknown channel number yields a null id, then no episodes, then a
        // null program.
        Episode episode = TvDataStore.getCurrentEpisode(TvDataStore.channelIdsByNumber.get(channelNumber));
        // Built from the store at call time rather than from rowsByChannel, so it works before any
        // refresh has run.
        return buildProgram(channelNumber, episode);
    }


    /**
     * Returns null when Episode.getStartTimestamp gives no start. The end adds the duration as
     * minutes: a 30-minute episode starting at S ends at S + 1,800,000 ms. The description joins
     * the season and episode text (only when both numbers are positive), the episode title and the
     * description with " - ", skipping absent parts, so an episode with only a title and a
     * description gives "title - description". The genre is fixed, and one image URL serves as
     * both poster and thumbnail.
     */
    public final Program buildProgram(Long channelNumber, Episode episode) {
        Long startTimestamp = Episode.getStartTimestamp(episode);
        if(startTimestamp == null) {
            return null;
        }

        Program.Builder programBuilder = new Program.Builder();
        programBuilder.program.channelId = channelNumber;
        programBuilder.program.title = episode.getTitle();
        programBuilder.program.startTimeMs = startTimestamp;
        programBuilder.program.endTimeMs = startTimestamp + (episode.getDuration() * 60 *1000);
        Queue<String> elements = new LinkedList<>();
        if(episode.getSeasonNumber()>0 && episode.getEpisodeNumber()>0) {
            elements.add(context.getString(R.string.season_episode, episode.getSeasonNumber(),
                    episode.getEpisodeNumber()));
        }
        if(episode.getEpisodeTitle()!=null) {
            elements.add(episode.getEpisodeTitle());
        }
        if(episode.getDescription()!=null) {
            elements.add(episode.getDescription());
        }

        StringBuilder descBuilder = new StringBuilder();
        while(!elements.isEmpty()){
            descBuilder.append(elements.remove());
            if(!elements.isEmpty()) {
                descBuilder.append(" - ");
            }
        }

        programBuilder.program.description = descBuilder.toString();
        programBuilder.program.genres = GenreUtils.encode("ENTERTAINMENT");
        programBuilder.program.posterArtUri = episode.getPrimaryImageUrl();
        programBuilder.program.thumbnailUri = episode.getPrimaryImageUrl();

        return programBuilder.build();
    }


    @Override
    public List<Program> getPrograms(long channelNumber, long startMillis) {
        ArrayList<Program> channelPrograms = rowsByChannel.get(channelNumber);
        if(channelPrograms==null) {
            return Collections.emptyList();
        }
        int startIndex;

        // A placeholder whose start and end both equal startMillis serves as the search key.
        Program lookupProgram = programCache.get(startMillis);
        if(lookupProgram==null) {
            Program.Builder lookupBuilder = new Program.Builder();
            lookupBuilder.program.channelId = -1L;
            lookupBuilder.program.startTimeMs = startMillis;
            lookupBuilder.program.endTimeMs = startMillis;
            lookupProgram = lookupBuilder.build();
            programCache.put(startMillis, lookupProgram);
        }

        // Without an exact match, start with the preceding program if it is still airing at startMillis
        startIndex = Collections.binarySearch(channelPrograms, lookupProgram);
        if(startIndex<0) {
            // Turns the negative result into the insertion point: -4 gives 3. If the program at
            // index 2 spans startMillis, both ends inclusive, the slice starts at 2 instead.
            startIndex = -(startIndex + 1);
            if(startIndex>0) {
                Program maybeStartProgram = channelPrograms.get(startIndex-1);
                if(startMillis>=maybeStartProgram.startTimeMs && startMillis<=maybeStartProgram.endTimeMs) {
                    startIndex--;
                }
            }
            else {
                startIndex = 0;
            }
        }

        // A read-only view backed by the row list, running from startIndex through the channel's
        // last program.
        return Collections.unmodifiableList(channelPrograms.subList(startIndex, channelPrograms.size()));
    }


    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }


    @Override
    public void removeProgramUpdateListener(long channelNumber, ProgramUpdateListener listener) {
        timeListeners.remove(channelNumber, listener);
    }


    @Override
    public void setPrefetchEnabled(boolean enabled) {
    }


    @Override
    public void setPaused(boolean isPaused) {
        // Repeating the current state does nothing, so a second unpause does not start another
        // rebuild.
        if(paused==isPaused) {
            return;
        }
        else if(isPaused) {
            paused = true;
        }
        else {
            paused = false;
            // Unpausing drops every row and rebuilds them, so getPrograms returns empty lists
            // until that ProgramsRefreshTask has run.
            rowsByChannel.clear();
            new Thread(new ProgramsRefreshTask(this)).start();
        }
    }


    @Override
    public void setTimeOffset(long timeMs) {
        timeOffset = timeMs;
    }
}
