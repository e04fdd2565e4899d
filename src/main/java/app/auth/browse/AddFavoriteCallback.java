/*
 * Reports the result of adding a channel to favorites, reading the context and the channel through
 * the ChannelMenuListener that created it. Either way it shows a long toast, and on success it
 * also records the channel as a favorite in TvDataStore.
 */
package app.auth.browse;

import android.widget.Toast;

import com.milefen.android.R;

import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;
import ui.util.ToastHelper;

import java.util.Arrays;

public class AddFavoriteCallback extends ThreadedResultListener<Void> {
    public final ChannelMenuListener menuListener;

    public AddFavoriteCallback(ChannelMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void handleFailure(String message) {
        // A null server message falls back to the fixed failure string.
        if (message == null) {
            message = menuListener.context.getString(R.string.add_channel_to_favorites_failure);
        }

        ToastHelper.show(menuListener.context, message, Toast.LENGTH_LONG);
    }

    @Override
    public void handleResult(Void result) {
        String message = menuListener.context.getString(R.string.add_channel_to_favorites_success);

        // The channel id is wrapped in a one-element list for the store's bulk add.
        TvDataStore.addFavoriteChannels(Arrays.asList(menuListener.clickListener.channel.getId()));

        ToastHelper.show(menuListener.context, message, Toast.LENGTH_LONG);
    }
}
