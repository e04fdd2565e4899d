/*
 * Builds a numbered list of guide channels from all channels in TvDataStore and hands it to the
 * target. It then tells each of the target's listeners that channels were loaded and changed. It
 * is a Runnable, so the caller chooses the thread, and the listeners run on that same thread.
 */
package app.guide;

import com.obtera.milefen.common.model.DirecTvChannelVideo;

import tv.data.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelLoadTask implements Runnable {
    public final ChannelTarget target;
    
    public ChannelLoadTask(final ChannelTarget target) {
        this.target = target;
    }
    
    @Override
    public void run() {
        // The list is set on the target before any listener runs, so each listener reads the new
        // channels.
        ChannelTarget.setChannels(target, getPreviewChannels(TvDataStore.getAllChannels()));
        for (final ChannelTarget.Listener listener : target.listeners) {
            listener.onLoaded();
            listener.onChanged();
        }
    }
    
    private List<Channel> getPreviewChannels(
            List<DirecTvChannelVideo> stremiumChannels) {
        List<Channel> channelList = new ArrayList<>();
        // Numbers follow list position from 1. For example, the third video becomes channel 3 with
        // id 3 and display number formatNumber("3"), whatever its own id is.
        long channelNumber = 1;
        for (DirecTvChannelVideo video : stremiumChannels) {
            final JSONObject config = new JSONObject();
            try {
                config.put("repeatable", false);
            } catch (JSONException e) {
            }
            final String url = "streamapp://" + video.getId();
            try {
                config.put("url", url);
            } catch (JSONException e) {
            }

            // The placeholders set first are overwritten below for name, display number, id and
            // input id. packageName, type and description keep their placeholder values.
            Channel channelObj = new Channel();
            channelObj.id = -1L;
            channelObj.packageName = "packageName";
            channelObj.inputId = "inputId";
            channelObj.type = "type";
            channelObj.displayNumber = "0";
            channelObj.name = "name";
            channelObj.description = "description";
            channelObj.browsable = true;
            channelObj.searchable = true;
            channelObj.name = video.getTitle();
            channelObj.displayNumber = Channel.formatNumber(String.valueOf(channelNumber));
            channelObj.id = channelNumber;
            channelObj.searchable = true;
            channelObj.browsable = true;
            channelObj.inputId = "streamapp";

            Channel channel = new Channel();
            // The list gets a copy made by copyFrom, not the builder object.
            channel.copyFrom(channelObj);
            channelNumber += 1;
            channelList.add(channel);
        }
        return channelList;
    }
}
