package app.auth.browse;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.Episode;

import app.guide.TvDataStore;

/**
 * Channel rows, with one extra slot counted for every 11 channels.
 */
public class ChannelAdapter extends BrowseRowAdapter<DirecTvChannelVideo> {

    public ChannelAdapter(BrowseRowAdapter.ItemClickListener<DirecTvChannelVideo> clickListener) {
        super(clickListener);


    }

    /**
     * Example: 22 channels give 22 + 22/11 = 24 rows.
     */
    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        // one extra row is counted for every 11 channels
        return (items.size() + (items.size() / 11));
    }

    @Override
    public int getItemViewType(int position) {
        // The slot after every 11 channels (positions 11, 23, 35, ...) is type 0; onBindViewHolder
        // leaves it as it is. Every other position is a channel row, type 1.
        return position % 12 == 11 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            // A slot is an empty row of no height.
            View slot = new View(parent.getContext());
            slot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(slot) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() != 1) {
            return;
        }
        BrowseRowViewHolder holder = (BrowseRowViewHolder) viewHolder;
        // Maps an adapter position back to a list index, skipping the slots before it. Position 12
        // gives 12 - 1 = 11, and position 24 gives 24 - 2 = 22.
        final DirecTvChannelVideo channel = items.get(position - (position / 12));
        String title = channel.getTitle();
        holder.titleText.setText(title);
        // The subtitle is the title of the episode airing now, or blank if there is none.
        Episode nowPlaying = TvDataStore.getCurrentEpisode(channel.getId());
        holder.setSubtitle(nowPlaying == null ? "" : nowPlaying.getTitle());
        holder.loadPoster(channel.getThumb());
        // Favorite state is fixed at bind time and picks which menu the button opens.
        boolean isFavorite = TvDataStore.isFavorite(channel.getId());
        final View.OnClickListener menuClickListener = new ChannelClickListener(this, isFavorite, channel);
        holder.menuButton.setOnClickListener(menuClickListener);
        holder.menuButton.setVisibility(View.VISIBLE);
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter position is passed on; ChannelBrowserFragment uses it to find the
                // row's view holder for the transition.
                clickListener.onItemClick(view, channel, position);
            }
        };
        holder.root.setOnClickListener(rowClickListener);
        holder.container.setOnLongClickListener(new ItemLongClickListener(holder));
    }
}
