/*
 * Feeds a RecyclerView side menu with text rows whose labels come from string resources, and turns
 * taps into guide, DVR, VOD or settings navigation on the owning activity. The row set is rebuilt
 * whenever TvDataStore reports a change to favorite channels, which adds or removes a leading
 * favorites row. Each bound holder records its position, and its click handler works out from the
 * current favorite state which screen that position means.
 */
package app.guide;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milefen.android.R;
import com.milefen.android.androidtv.AndroidTVActivity;
import com.milefen.android.androidtv.SettingsActivity;

import app.login.ScreenListener;

/**
 * Side menu with four or five fixed rows. The row order built in loadMenuItems must match the
 * index arithmetic in MenuItemViewHolder.onClick, or a tap opens the wrong screen.
 */
public class ChannelSideMenuAdapter extends RecyclerView.Adapter {
    public final AndroidTVActivity activity;
    public String[] menuItems;
    /** Registered in the static data store; the activity removes it when it is destroyed. */
    public TvDataStore.DataListener favoritesListener;
    
    public ChannelSideMenuAdapter(final AndroidTVActivity activity) {
        this.activity = activity;
        loadMenuItems();
        // The listener is kept in a field so it can be removed later. Each favorites change
        // replaces the whole row array through loadMenuItems.
        TvDataStore.addListener(TvDataStore.DataType.FAVORITE_CHANNELS, favoritesListener = new TvDataStore.DataListener() {
            @Override
            public void onChanged() {
                loadMenuItems();
            }
        });
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is the row layout resource
        final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Each inflated row gets an attach listener, which snaps its state animator to the current
        // state when the row is attached.
        view.addOnAttachStateChangeListener(new ViewAttachListener(this));
        return new MenuItemViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder itemHolder = (MenuItemViewHolder) holder;
        final String name = menuItems[position];
        // Keeps the bound position so onClick can map it to a screen without asking the
        // RecyclerView.
        itemHolder.menuIndex = position;
        ((TextView) itemHolder.itemView).setText(name);
        itemHolder.itemView.setOnClickListener(itemHolder);
    }
    
    @Override
    public int getItemCount() {
        return menuItems.length;
    }
    
    @Override
    public int getItemViewType(final int position) {
        // Every row uses the same layout, and the layout id doubles as the view type that
        // onCreateViewHolder inflates.
        return R.layout.program_guide_side_panel_row;
    }
    
    public final void loadMenuItems() {
        // With favorites there are five rows: Favorites, Live, DVR, VOD, Settings. Without
        // favorites there are four: Live, DVR, VOD, Settings.
        if (TvDataStore.hasFavorites()) {
            menuItems = new String[] {
                    activity.getString(R.string.favorite_channels),
                    activity.getString(R.string.live_channels),
                    activity.getString(R.string.dvr),
                    activity.getString(R.string.vod),
                    activity.getString(R.string.settings)
            };
        } else {
            menuItems = new String[] {
                    activity.getString(R.string.live_channels),
                    activity.getString(R.string.dvr),
                    activity.getString(R.string.vod),
                    activity.getString(R.string.settings)
            };
        }
        
        // Notifies a full data-set change because the row count can move between four and five.
        notifyDataSetChanged();
    }
    
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int menuIndex;
        
        public MenuItemViewHolder(final View itemView) {
            super(itemView);
        }
        
        @Override
        public void onClick(final View view) {
            final ScreenListener.Screen screen = ScreenListener.Screen.PROGRAM_GUIDE;
            
            // Worked case with favorites: favoritesIndex 0, live 1, dvr 2, vod 3, settings 4.
            // Without favorites, favoritesIndex stays -1 and never matches a position, and live is
            // 0, dvr 1, vod 2, settings 3.
            int liveIndex = 0;
            int favoritesIndex = -1;
            
            if (TvDataStore.hasFavorites()) {
                favoritesIndex = 0;
                liveIndex++;
            }
            int dvrIndex = liveIndex + 1;
            int vodIndex = dvrIndex + 1;
            int settingsIndex = vodIndex + 1;
            
            // Live and favorites both open the program guide and differ only in favoritesOnly. The
            // two indexes are never equal, so testing live first picks the right one.
            if (menuIndex == liveIndex) {
                activity.favoritesOnly = false;
                activity.onScreenSelected(screen);
            } else if (menuIndex == favoritesIndex) {
                activity.favoritesOnly = true;
                activity.onScreenSelected(screen);
            } else if (menuIndex == dvrIndex) {
                activity.onScreenSelected(ScreenListener.Screen.DVR);
            } else if (menuIndex == vodIndex) {
                activity.onScreenSelected(ScreenListener.Screen.VOD);
            } else if (menuIndex == settingsIndex) {
                // Settings starts a separate activity instead of switching screens inside this
                // one.
                activity.startActivity(new Intent(activity, SettingsActivity.class));
            }
        }
    }
}
