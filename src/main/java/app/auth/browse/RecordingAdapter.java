/*
 * Binds Recording items into browse rows. Each row shows the episode's title, its episode title
 * and its poster, plus a status line built from the recording status and the formatted air time.
 * Taps on the row go to the default listener given to the base adapter. The menu button reports to
 * a second listener when one was given. Both listeners receive the item and the position it was
 * bound at.
 */
package app.auth.browse;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.media.metadata.FormatUtils;

import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;

public class RecordingAdapter extends BrowseRowAdapter<Recording> {
    /**
     * Receives taps on a row's menu button. When it is null, bind skips the block that sets the
     * menu handler and shows the button.
     */
    public ItemClickListener<Recording> menuListener = null;

    public RecordingAdapter(ItemClickListener<Recording> defaultListener, ItemClickListener<Recording> menuListener) {
        super(defaultListener, false);
        this.menuListener = menuListener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Only holders of view type 1 get the row binding, and holders of other types are returned
        // untouched. The cast below relies on this check.
        if (viewHolder.getItemViewType() != 1) {
            // Check type
            return;
        }

        BrowseRowViewHolder holder = (BrowseRowViewHolder) viewHolder;

        final Recording recording = this.items.get(position);

        Episode episode = recording.getEpisode();
        // A recording without an episode shows an empty row that takes no taps, so a recycled
        // holder keeps nothing of its previous binding.
        if (episode == null) {
            holder.titleText.setText(null);
            holder.setSubtitle(null);
            holder.loadPoster(null);
            holder.recordedTimeText.setVisibility(View.GONE);
            holder.root.setOnClickListener(null);
            holder.menuButton.setVisibility(View.GONE);
            return;
        }

        String title = episode.getTitle();
        holder.titleText.setText(title);
        holder.setSubtitle(episode.getEpisodeTitle());
        holder.loadPoster(episode.getPrimaryImageUrl());

        Context context = holder.root.getContext();

        // The air time is formatted once and passed as the argument of whichever status string is
        // chosen. For example, a SCHEDULED recording gets R.string.scheduled filled with this
        // time.
        String timeString = FormatUtils.formatAirTime(context, episode);
        String recordedTimeString = null;
        // Pick the status label by the recording status
        switch (recording.getStatus()) {
            case SCHEDULED:
                recordedTimeString = context.getString(R.string.scheduled, timeString);
                break;

            // QUEUED shares the recording label with RECORDING. Every status not listed here falls
            // to the default and gets the recorded label.
            case QUEUED:
            case RECORDING:
                recordedTimeString = context.getString(R.string.recording, timeString);
                break;

            case FAILED:
                recordedTimeString = context.getString(R.string.failed, timeString);
                break;

            default:
                recordedTimeString = context.getString(R.string.recorded, timeString);
                break;
        }

        // Update status string
        if (recordedTimeString == null) {
            holder.recordedTimeText.setVisibility(View.GONE);
        } else {
            holder.recordedTimeText.setVisibility(View.VISIBLE);
            holder.recordedTimeText.setText(recordedTimeString);
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecordingAdapter.this.clickListener.onItemClick(v, recording, position);
            }
        };

        holder.root.setOnClickListener(listener);
        holder.container.setOnLongClickListener(new ItemLongClickListener(holder));

        if (this.menuListener != null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordingAdapter.this.menuListener.onItemClick(v, recording, position);
                }
            };

            holder.menuButton.setOnClickListener(listener);
            holder.menuButton.setVisibility(View.VISIBLE);
        }
    }
}
