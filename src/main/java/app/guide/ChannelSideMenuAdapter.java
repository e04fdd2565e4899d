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
 * Side menu with four or five fixed rows. The row order built in loadChannelNames must match the
 * index arithmetic in ChannelViewHolder.onClick, or a tap opens the wrong screen.
 */
public class ChannelSideMenuAdapter extends RecyclerView.Adapter {
    public final AndroidTVActivity activity;
    public String[] channelNames;
    /** Registered in the static data store; the activity removes it when it is destroyed. */
    public TvDataStore.DataListener favoritesListener;
    
    public ChannelSideMenuAdapter(final AndroidTVActivity activity) {
        this.activity = activity;
        loadChannelNames();
        // Rebuilds the rows when favourites change, because the Favourites row exists only while
        // TvDataStore.hasFavorites() is true.
        TvDataStore.addListener(TvDataStore.DataType.FAVORITE_CHANNELS, favoritesListener = new TvDataStore.DataListener() {
            @Override
            public void onChanged() {
                loadChannelNames();
            }
        });
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is the row layout resource
        final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        view.addOnAttachStateChangeListener(new ViewAttachListener(this));
        return new ChannelViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
        final String name = channelNames[position];
        // Kept so onClick can map the tapped row back to its menu entry.
        channelHolder.channelIndex = position;
        ((TextView) channelHolder.itemView).setText(name);
        channelHolder.itemView.setOnClickListener(channelHolder);
    }
    
    @Override
    public int getItemCount() {
        return channelNames.length;
    }
    
    @Override
    public int getItemViewType(final int position) {
        // Every row uses this one layout, and onCreateViewHolder inflates whatever resource id is
        // returned here.
        return R.layout.program_guide_side_panel_row;
    }
    
    public final void loadChannelNames() {
        if (TvDataStore.hasFavorites()) {
            channelNames = new String[] {
                    activity.getString(R.string.favorite_channels),
                    activity.getString(R.string.live_channels),
                    activity.getString(R.string.dvr),
                    activity.getString(R.string.vod),
                    activity.getString(R.string.settings)
            };
        } else {
            channelNames = new String[] {
                    activity.getString(R.string.live_channels),
                    activity.getString(R.string.dvr),
                    activity.getString(R.string.vod),
                    activity.getString(R.string.settings)
            };
        }
        
        // A full refresh is used because the row count switches between four and five.
        notifyDataSetChanged();
    }
    
    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int channelIndex;
        
        public ChannelViewHolder(final View itemView) {
            super(itemView);
        }
        
        @Override
        public void onClick(final View view) {
            final ScreenListener.Screen screen = ScreenListener.Screen.PROGRAM_GUIDE;
            
            // Positions are recomputed from hasFavorites() at click time. With favourites:
            // favourites 0, live 1, DVR 2, VOD 3, settings 4. Without: live 0, DVR 1, VOD 2,
            // settings 3, and favoritesIndex stays -1 so it never matches.
            int liveIndex = 0;
            int favoritesIndex = -1;
            
            if (TvDataStore.hasFavorites()) {
                favoritesIndex = 0;
                liveIndex++;
            }
            int dvrIndex = liveIndex + 1;
            int vodIndex = dvrIndex + 1;
            int settingsIndex = vodIndex + 1;
            
            if (channelIndex == liveIndex) {
                // Tells the activity which channel set the guide shows before switching to it.
                activity.favoritesOnly = false;
                activity.onScreenSelected(screen);
            } else if (channelIndex == favoritesIndex) {
                activity.favoritesOnly = true;
                activity.onScreenSelected(screen);
            } else if (channelIndex == dvrIndex) {
                activity.onScreenSelected(ScreenListener.Screen.DVR);
            } else if (channelIndex == vodIndex) {
                activity.onScreenSelected(ScreenListener.Screen.VOD);
            } else if (channelIndex == settingsIndex) {
                activity.startActivity(new Intent(activity, SettingsActivity.class));
            }
        }
    }
}
