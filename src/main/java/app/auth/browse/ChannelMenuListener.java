/*
 * Acts on the favorites items of a channel's popup menu. Adding sends updateFavoriteChannel for
 * the channel id and reports to an AddFavoriteCallback. Removing goes to
 * ServerApi.removeFavoriteChannel with a RemoveFavoriteCallback. Both callbacks read the context
 * and the channel back through this listener.
 */
package app.auth.browse;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.milefen.android.R;

import app.analytics.ServerApi;
import app.analytics.ApiResponseCallback;

public class ChannelMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ChannelClickListener clickListener;
    public final Context context;

    public ChannelMenuListener(ChannelClickListener clickListener, Context context) {
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Which of the two items the popup shows depends on the menu that ChannelClickListener
        // inflated.
        switch (item.getItemId()) {
            case R.id.add_to_favorites:
                String channelId = clickListener.channel.getId();
                AddFavoriteCallback callback = new AddFavoriteCallback(this);

                // Adding calls the service directly through ApiResponseCallback, while removing
                // goes through a ServerApi helper; both report to the callbacks.
                ServerApi.service.updateFavoriteChannel(channelId).enqueue(new ApiResponseCallback(callback));
                break;
            case R.id.remove_from_favorites:
                ServerApi.removeFavoriteChannel(clickListener.channel.getId(), new RemoveFavoriteCallback(this));
                break;
        }
        // Any item is reported as handled, including one matched by neither case.
        return true;
    }


}
