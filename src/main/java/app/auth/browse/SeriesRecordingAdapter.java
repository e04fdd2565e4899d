/*
 * Binds SeriesRecording items into browse rows that show the series title, the name of its channel
 * looked up through TvDataStore, and its poster. The row and its menu button both send taps to the
 * single listener given to the constructor, with the item and its bound position.
 */
package app.auth.browse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.TvDataStore;

import com.obtera.milefen.common.model.SeriesRecording;
import com.obtera.milefen.common.model.Video;

/**
 * RecyclerView Adapter for presenting a list of SeriesRecording.
 */
public class SeriesRecordingAdapter extends BrowseRowAdapter<SeriesRecording> {
    public SeriesRecordingAdapter(ItemClickListener<SeriesRecording> listener) {
        super(listener, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Only holders of view type 1 are bound, and the cast below depends on this check.
        if (viewHolder.getItemViewType() != 1) {
            //Check type
            return;
        }

        BrowseRowViewHolder holder = (BrowseRowViewHolder)viewHolder;

        final SeriesRecording series = this.items.get(position);
        String title = series.getTitle();
        holder.titleText.setText(title);

        // When the channel id resolves to no channel, the subtitle is cleared so that a recycled
        // row shows no stale channel name.
        Video channel = TvDataStore.getChannel(series.getChannelId());
        if (channel != null) {
            String channelName = channel.getTitle();
            holder.setSubtitle(channelName);
        } else {
            holder.setSubtitle(null);
        }
        holder.loadPoster(series.getPrimaryImageUrl());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeriesRecordingAdapter.this.clickListener.onItemClick(v, series, position);
            }
        };

        // The menu button is always shown and reports to the same listener as the row, so it has
        // no separate menu callback.
        holder.menuButton.setOnClickListener(listener);
        holder.menuButton.setVisibility(View.VISIBLE);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeriesRecordingAdapter.this.clickListener.onItemClick(v, series, position);
            }
        };

        holder.root.setOnClickListener(listener);
        holder.container.setOnLongClickListener(new ItemLongClickListener(holder));
    }
}
