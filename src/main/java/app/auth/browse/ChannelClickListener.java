/*
 * Opens the popup menu of one channel row, anchored on the clicked view. The favorite flag, read
 * from TvDataStore when the row was bound, picks which of two menus is inflated. The chosen item
 * goes to a ChannelMenuListener, which reaches this channel through this listener.
 */
package app.auth.browse;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.milefen.android.R;

public class ChannelClickListener implements View.OnClickListener {
    public final boolean favorite;
    public final DirecTvChannelVideo channel;

    public ChannelClickListener(ChannelAdapter adapter, boolean favorite, DirecTvChannelVideo channel) {
        this.favorite = favorite;
        this.channel = channel;
    }

    @Override
    public void onClick(View anchor) {
        Context context = anchor.getContext();
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(favorite ? R.menu.channel_list_menu_favorite : R.menu.channel_list_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new ChannelMenuListener(this, context));
        popup.show();
    }
}
