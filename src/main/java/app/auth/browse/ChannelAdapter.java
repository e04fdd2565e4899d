package app.auth.browse;

import android.view.View;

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
        // Every position is type 1, so the early return in onBindViewHolder never fires for this
        // adapter.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int pposition) {
        if (holder_.getItemViewType() != 1) {
            return;
        }
        BrowseRowViewHolder holder = (BrowseRowViewHolder) holder_;
        final int position = pposition;
        // Maps an adapter position back to a list index. Position 23 gives 23 - 2 = 21, and
        // positions 10 and 11 both give index 10.
        final DirecTvChannelVideo channel = items.get(position - (position / 11));
        String title = channel.getTitle();
        holder.timeText.setText(title);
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
