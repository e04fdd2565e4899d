/*
 * Forwards a long press on a browse row to the row holder's menu button.
 */
package app.auth.browse;

import android.view.View;

/**
 * A long press on a browse row does what the row's menu button does; rows whose button has no
 * action leave the press unhandled.
 */
public class ItemLongClickListener implements View.OnLongClickListener {

    public final BrowseRowAdapter.BrowseRowViewHolder holder;

    public ItemLongClickListener(BrowseRowAdapter.BrowseRowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns false when the button is missing or not shown, so the long press is left
        // unhandled. Otherwise it returns performClick's result, which is true only when a click
        // listener ran.
        return holder.menuButton != null && holder.menuButton.isShown() && holder.menuButton.performClick();
    }
}
