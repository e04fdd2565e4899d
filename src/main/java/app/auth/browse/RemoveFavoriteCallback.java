/*
 * Reports the result of removing a channel from favorites, reading the context and the channel
 * through the ChannelMenuListener that created it. Success shows a toast and then drops the
 * channel from TvDataStore's favorites.
 */
package app.auth.browse;

import android.widget.Toast;

import com.milefen.android.R;

import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;
import ui.util.ToastHelper;

public class RemoveFavoriteCallback extends ThreadedResultListener<Void> {
    public final ChannelMenuListener menuListener;

    public RemoveFavoriteCallback(ChannelMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void handleFailure(String message) {
        // The server message is not shown; the failure toast is always the fixed string.
        String text = menuListener.context.getString(R.string.remove_channel_from_favorites_failure);
        ToastHelper.show(menuListener.context, text, Toast.LENGTH_LONG);
    }

    @Override
    public void handleResult(Void result) {
        String text = menuListener.context.getString(R.string.remove_channel_from_favorites_success);
        ToastHelper.show(menuListener.context, text, Toast.LENGTH_LONG);
        TvDataStore.removeFavorite(menuListener.clickListener.channel.getId());
    }
}
