/*
 * Supplies the guide's channel repository from TvDataStore. Each reload builds Channel objects
 * keyed by channel number on a worker thread, optionally limited to favorites, then swaps the
 * finished map into channelsByNumber. Reloads run at construction, on refresh and whenever the
 * store reports channel changes, and each one posts notifyChanged to the handler's thread. Queries
 * such as getChannels, getChannel and getVisibleChannels read whichever map is current at the
 * time, and several repository callbacks do nothing.
 */
package app.guide;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtera.milefen.common.model.Video;
import com.milefen.android.androidtv.AndroidTVActivity;

import tv.data.Channel;
import tv.data.ChannelRepository;
import tv.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelProvider extends ChannelRepository {
    /**
     * Synchronized because other threads read it while reload swaps in a map it filled on a worker
     * thread. LinkedHashMap keeps insertion order for getChannels.
     */
    public Map<Long, Channel> channelsByNumber = Collections.synchronizedMap(new LinkedHashMap<Long, Channel>());
    /**
     * Created with no Looper, so it binds to the looper of the thread that constructs the
     * provider; that thread must have one. Change notifications are delivered there.
     */
    public Handler handler = new Handler();
    /**
     * The worker reads this for each channel during a reload, so a change takes full effect on the
     * next reload.
     */
    public boolean favoritesOnly = false;
    /**
     * Set once any reload finishes, whether or not its map was swapped in, and never reset to
     * false.
     */
    public boolean loaded = false;
    /** Counts the reloads started; only the latest one's channels are swapped in. */
    public final AtomicInteger reloads = new AtomicInteger();
    public TvDataStore.DataListener reloadListener = new TvDataStore.DataListener() {
        @Override
        public void onChanged() {
            reload();
        }
    };
    public static ObjectMapper mapper = new ObjectMapper();

    static {
        // The shared mapper ignores JSON properties it has no field for instead of failing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public LiveChannelProvider(final AndroidTVActivity activity) {
        super(activity, null);
        // The listener is registered before the first reload, so a channel change reported during
        // construction also triggers a reload.
        TvDataStore.addListener(TvDataStore.DataType.CHANNELS, reloadListener);
        reload();
    }

    public final void reload() {
        // Each reload fills a map of its own on a new thread and swaps it in whole unless a later
        // reload has started, so two reloads at once never mix their channels, the latest wins,
        // and readers see the old channels until then.
        final int reload = reloads.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<Long, Channel> channelsByNumber = Collections.synchronizedMap(new LinkedHashMap<Long, Channel>());
                // Walks the store's channel numbers in the store's order, and the LinkedHashMap
                // keeps that order for getChannels.
                for (final Long number : TvDataStore.getChannelNumbers()) {
                    final Video channel = TvDataStore.getChannelByNumber(number);
                    // The favorites filter applies only when the store has favorites. With none,
                    // favoritesOnly still shows every channel.
                    if (favoritesOnly && TvDataStore.hasFavorites() && !TvDataStore.isFavorite(channel.getId())) {
                        continue;
                    }
                    
                    final JSONObject config = new JSONObject();
                    try {
                        config.put("repeatable", false);
                    } catch (JSONException e) {
                    }
                    final String url = "streamapp://" + channel.getId();
                    try {
                        config.put("url", url);
                    } catch (JSONException e) {
                    }
                    
                    final String displayNum;
                    // Falls back to the store number when the video has no display number. For
                    // example, number 42 is shown as formatNumber("42").
                    if (channel.getDisplayNum() == null) {
                        displayNum = String.valueOf(number);
                    } else {
                        displayNum = channel.getDisplayNum();
                    }
                    
                    final Channel channelObj = new Channel();
                    channelObj.id = -1L;
                    channelObj.packageName = "packageName";
                    channelObj.inputId = "inputId";
                    channelObj.type = "type";
                    channelObj.displayNumber = "0";
                    channelObj.name = "name";
                    channelObj.description = "description";
                    channelObj.browsable = true;
                    channelObj.searchable = true;
                    channelObj.name = channel.getTitle();
                    channelObj.displayNumber = Channel.formatNumber(displayNum);
                    // The id is the store's channel number, the same key channelsByNumber uses, so
                    // getChannel(number) finds this channel.
                    channelObj.id = number;
                    channelObj.visible = true;
                    channelObj.searchable = true;
                    channelObj.browsable = true;
                    channelObj.inputId = "streamapp";
                    
                    final Channel liveChannel = new Channel();
                    liveChannel.copyFrom(channelObj);
                    
                    // The anonymous subclass copies the built channel and answers logo questions
                    // from the video's thumb. hasLogo is true when a thumb is set, and getLogoUrl
                    // returns that thumb.
                    final Channel liveChannelObj = new Channel() {
                        {
                            copyFrom(liveChannel);
                        }
                        
                        @Override
                        public boolean hasLogo() {
                            return channel.getThumb() != null;
                        }
                        
                        @Override
                        public void loadLogo(final Context context,
                                final int maxWidth,
                                final int maxHeight,
                                final int flags,
                                final ImageLoader.ImageLoadCallback callback) {
                            channel.getThumb();
                        }
                        
                        @Override
                        public String getLogoUrl() {
                            return channel.getThumb();
                        }
                    };
                    // Keyed by liveChannel.id, which equals number.
                    channelsByNumber.put(liveChannel.id, liveChannelObj);
                }
                // Worked case: if reload 3 starts while reload 2 is still building, reload 2 sees
                // a counter of 3 here and drops its map, and reload 3's map is swapped in.
                if (reload == reloads.get()) {
                    LiveChannelProvider.this.channelsByNumber = channelsByNumber;
                }
                
                // loaded is set and the notification is posted even for a reload whose map was
                // dropped.
                loaded = true;
                // notifyChanged runs on the handler's thread rather than the worker's, after any
                // swap.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public void onStart() {
        
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onChannelUpdated(Long channelId, boolean append) {

    }

    @Override
    public void postTask(Runnable runnable) {

    }

    @Override
    public void onChannelStateChanged(Long channelId, boolean selected, boolean moving) {

    }

    @Override
    public List<Channel> getVisibleChannels() {
        // Filters a snapshot from getChannels, so a swap during the loop does not affect it.
        final ArrayList<Channel> visible = new ArrayList<>();
        for (final Channel channel : getChannels()) {
            if (channel.browsable) {
                visible.add(channel);
            }
        }
        return visible;
    }

    @Override
    public void onChannelSelected(Long channelId, boolean selected) {

    }

    @Override
    public boolean containsChannel(long channelId) {
        // Looks up by channel number, which is also the channel id. A missing entry or a null
        // value both count as absent.
        return (channelsByNumber.get(channelId) != null);
    }

    @Override
    public Channel getChannel(Long channelId) {
        return channelsByNumber.get(channelId);
    }

    @Override
    public int getChannelCount() {
        return channelsByNumber.size();
    }

    @Override
    public List<Channel> getChannels() {
        // The ArrayList copy goes through toArray, which the synchronized map's value view runs
        // under the map's lock. Callers get a snapshot in number order.
        return new ArrayList<Channel>(channelsByNumber.values());
    }

    @Override
    public boolean hasNoVisibleChannels() {
        // Returns false at the first browsable channel, and true for an empty map.
        for (final Channel channel : getChannels()) {
            if (channel.browsable) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getChannelCount(String onlyInputId) {
        // The input id is ignored, and every channel is counted.
        return getChannelCount();
    }
}
