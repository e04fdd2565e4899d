/*
 * Stand-in for the programme-guide library's tv.data.ProgramManager: the source of the programmes
 * the guide shows. The app extends it (EpgDataSource); the guide asks it for the programme now on
 * and listens for updates.
 */
package tv.data;

import android.content.Context;

import java.util.List;

public abstract class ProgramManager {
    public interface Listener {
        void onProgramsUpdated();
    }

    public ProgramManager(Context context) {
    }

    public abstract void start();

    public abstract void stop();

    public abstract void setPaused(boolean paused);

    public abstract void setPrefetchEnabled(boolean enabled);

    public abstract void setTimeOffset(long timeMs);

    public abstract void trimMemory(int level);

    /** The programme on air now on the channel with this id, or null. */
    public abstract Program getCurrentProgram(long channelId);

    /** The channel's programmes from the one on air at startMillis on. */
    public abstract List<Program> getPrograms(long channelId, long startMillis);

    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    public abstract void addProgramUpdateListener(long channelId, ProgramUpdateListener listener);

    public abstract void removeProgramUpdateListener(long channelId, ProgramUpdateListener listener);
}
