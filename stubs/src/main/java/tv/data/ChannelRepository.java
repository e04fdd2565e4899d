/*
 * Stand-in for the programme-guide library's tv.data.ChannelRepository: the source of the
 * channels the guide lists. The app extends it (LiveChannelProvider); the guide reads
 * getVisibleChannels() and is told of changes through notifyChanged().
 */
package tv.data;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ChannelRepository {
    public interface Listener {
        void onChannelsChanged();
    }

    private final List<Listener> changeListeners = new CopyOnWriteArrayList<>();

    /** The second argument is not used by this guide; the app passes null. */
    public ChannelRepository(Context context, Object inputs) {
    }

    public void addListener(Listener listener) {
        changeListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        changeListeners.remove(listener);
    }

    /** Tells every listener that the channels changed. Call it on the main thread. */
    public void notifyChanged() {
        for (Listener listener : changeListeners) {
            listener.onChannelsChanged();
        }
    }

    public abstract void refresh();

    public abstract void onStart();

    public abstract boolean isLoaded();

    public abstract void onChannelUpdated(Long channelId, boolean append);

    public abstract void postTask(Runnable runnable);

    public abstract void onChannelStateChanged(Long channelId, boolean selected, boolean moving);

    public abstract List<Channel> getVisibleChannels();

    public abstract void onChannelSelected(Long channelId, boolean selected);

    public abstract boolean containsChannel(long channelId);

    public abstract Channel getChannel(Long channelId);

    public abstract int getChannelCount();

    public abstract List<Channel> getChannels();

    public abstract boolean hasNoVisibleChannels();

    public abstract int getChannelCount(String onlyInputId);
}
