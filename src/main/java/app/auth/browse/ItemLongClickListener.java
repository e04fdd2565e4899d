package app.auth.browse;

import android.view.View;

import app.auth.browse.BrowseRowAdapter.BrowseRowViewHolder;

/**
 * A long press on a row opens the row's menu, as a tap on its menu button does; a row without a
 * shown menu button takes no long press.
 */
public class ItemLongClickListener implements View.OnLongClickListener {
    public final BrowseRowViewHolder holder;

    public ItemLongClickListener(BrowseRowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (holder.menuButton == null || holder.menuButton.getVisibility() != View.VISIBLE) {
            return false;
        }
        return holder.menuButton.performClick();
    }
}
