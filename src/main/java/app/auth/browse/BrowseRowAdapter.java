/*
 * Base RecyclerView adapter for list rows that show a poster image beside title, time and subtitle
 * text, with subclasses binding their item type T. onCreateViewHolder inflates the browse_row
 * layout, works out the poster size in pixels from layoutMode, and packs the views it finds and
 * that size into a BrowseRowViewHolder. Binding code then calls loadPoster, which sizes the poster
 * and hides it for a 0 by 0 size; otherwise it keeps the poster invisible until the ImageLoad
 * callback sets the bitmap. Items live in the list passed to setItems, which getItemCount reads
 * and removeAt shrinks in place.
 */
package app.auth.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milefen.android.R;

import common.image.ImageLoader;
import app.menu.PopupSettings;

import java.util.List;
import java.util.Objects;

public abstract class BrowseRowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Holds the views of one row plus the poster size in pixels. A posterWidth or posterHeight of
     * null leaves that side as inflated, while 0 for both marks a row with no poster.
     */
    public static class BrowseRowViewHolder extends RecyclerView.ViewHolder {
        public static final int UNSET = 0;
        public final View root;
        public final View textContainer;
        public TextView titleText;
        public TextView recordedTimeText;
        public TextView airTimeText;
        public TextView subtitleText;
        public View container;
        public ImageView menuButton;
        public ImageView poster;
        public Integer posterWidth;
        public Integer posterHeight;

        public BrowseRowViewHolder(View itemView,
                                   ImageView  poster,
                                   View       textContainer,
                                   TextView   titleText,
                                   TextView   recordedTimeText,
                                   TextView   airTimeText,
                                   TextView   subtitle,
                                   View       container,
                                   PopupSettings settings,
                                   ImageView menuButton,
                                   Integer posterWidth,
                                   Integer posterHeight) {
            super(itemView);
            this.root          = itemView;
            this.poster        = poster;
            this.textContainer = textContainer;
            this.titleText     = titleText;
            this.recordedTimeText = recordedTimeText;
            this.airTimeText   = airTimeText;
            this.subtitleText = subtitle;
            this.container = container;
            this.menuButton = menuButton;
            this.posterWidth = posterWidth;
            this.posterHeight = posterHeight;
        }

        /**
         * The size goes into the poster's layout params before the load starts, so the row keeps
         * its final size while the image is fetched. For example, portrait mode at density 2.0
         * gives 132 by 200 px.
         */
        public void loadPoster(String url) {
            if (posterWidth != null) {
                poster.getLayoutParams().width = posterWidth;
            }

            if (posterHeight != null) {
                poster.getLayoutParams().height = posterHeight;
            }

            // The poster is removed only when both sizes are 0. Objects.equals also copes with a
            // null size, which never equals 0.
            if (Objects.equals(posterHeight, 0) && Objects.equals(posterWidth, 0)) {
                poster.setVisibility(View.GONE);
            }
            else {
                // INVISIBLE rather than GONE keeps the poster's space, so the text does not shift
                // when onLoaded shows the bitmap. With a null url nothing is loaded and the blank
                // space stays.
                poster.setVisibility(View.INVISIBLE);
                if (url != null) {
                    // The loader gets the same pixel size that was written into the layout params,
                    // and the holder is handed to the callback's superclass.
                    ImageLoader.load(poster.getContext(), url, posterWidth, posterHeight, new ImageLoad(this));
                }
            }
        }

        /**
         * A null subtitle collapses the text view so the row's other text can take its space; any
         * non-null value is shown.
         */
        public void setSubtitle(String subtitle) {
            if (subtitle == null) {
                subtitleText.setVisibility(View.GONE);
            }
            else {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(subtitle);
            }
        }

        /**
         * Callback for one poster load. The poster is made visible only in onLoaded, once a bitmap
         * is there to show.
         */
        class ImageLoad extends ImageLoader.ImageLoadCallback {


            ImageLoad(BrowseRowViewHolder browseRowViewHolder) {
                super(browseRowViewHolder);
            }

            @Override
            public void onLoaded(Object tag, Bitmap result) {
                poster.setImageBitmap(result);
                poster.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives the clicked view, its item and that item's position. The adapter itself only stores
     * the listener, so subclasses decide when it fires.
     */
    public interface ItemClickListener<T> {
        void onItemClick(View view, T item, int index);
    }

    public final ItemClickListener<T> clickListener;


    public int layoutMode; // 1: landscape poster, 0: portrait poster, other: no poster.
    /**
     * Kept as given, not copied, and null until setItems is called.
     */
    public List<T> items;


    /**
     * true selects the landscape poster size (mode 1) and false the portrait size (mode 0).
     */
    public BrowseRowAdapter(ItemClickListener<T> clickListener, boolean landscape) {
        this.clickListener = clickListener;
        this.layoutMode = landscape ? 1 : 0;
    }

    /**
     * Defaults to the landscape poster size.
     */
    public BrowseRowAdapter(ItemClickListener<T> clickListener) {
        this.clickListener = clickListener;
        this.layoutMode = 1;
    }

    /**
     * Accepts any value; anything other than 0 or 1 gives rows without a poster.
     */
    public BrowseRowAdapter(ItemClickListener<T> clickListener, int layoutMode) {
        this.clickListener = clickListener;
        this.layoutMode = layoutMode;
    }


    @Override
    public int getItemCount() {
        // Counting a null list as empty lets the adapter be attached to a RecyclerView before
        // setItems is called.
        return items == null ? 0 : items.size();
    }

    /**
     * Chooses the view and returns the associated ViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // These stay 0 for modes other than 0 and 1, which later makes loadPoster set the poster
        // to GONE.
        Integer posterWidth = 0, posterHeight = 0;

        // INFLATION

        View root =
                inflater.inflate(R.layout.browse_row, parent, false);

        // SIZING

        if (this.layoutMode == 1) {
            // At density 1.5, 75 by 55 dp becomes 113 by 83 px: 112.5 and 82.5 are rounded up by
            // dpToPx.
            posterWidth  = dpToPx(context, 75);
            posterHeight = dpToPx(context, 55);
        }
        else if (this.layoutMode == 0) {
            // The portrait poster is taller than it is wide; at density 2.0 this gives 132 by 200
            // px.
            posterWidth  = dpToPx(context, 66);
            posterHeight = dpToPx(context, 100);
        }

        // ANCHORS

        ImageView  poster          = root.findViewById(R.id.imageView1);
        View       textContainer   = root.findViewById(R.id.text_container);
        TextView recordedTimeText = root.findViewById(R.id.recordedTime);
        TextView   title           = root.findViewById(R.id.time);
        TextView   airTime         = root.findViewById(R.id.textView1);
        TextView subtitle          = root.findViewById(R.id.textView2);
        View       container       = root.findViewById(R.id.container);
        ImageView  menuButton      = root.findViewById(R.id.menu);

        PopupSettings popupSettings =
                new PopupSettings(root);

        // CONSTRUCT

        return new BrowseRowViewHolder(root, poster, textContainer, title,
                recordedTimeText, airTime, subtitle, container,
                popupSettings, menuButton, posterWidth, posterHeight);
    }

    /**
     * Converts density-independent pixels to pixels.
     */
    public final int dpToPx(Context context, int dp) {
        // Example: 75 dp at density 1.5 is 112.5, plus 0.5 is 113.0, cast to 113 px; at density
        // 2.0 it is 150.5, cast to 150 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5); // +0.5 rounds to the nearest pixel.
    }


    /**
     * Needs a non-null list and a position inside it, or List.remove throws. The list is changed
     * in place, so a caller holding the same list sees the removal.
     */
    public void removeAt(int position) {
        items.remove(position);
        notifyItemRangeRemoved(position, 1);
        // Rebinds the rows from the removed position onward, so rows that moved up are bound again
        // with their new positions.
        notifyItemRangeChanged(position, getItemCount(), null);
    }

    @Override
    public long getItemId(int position) {
        // Returns RecyclerView.NO_ID (-1) for each position, so rows have no stable ids.
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type for all positions matches onCreateViewHolder, which ignores viewType
        // and always inflates browse_row.
        return 1;
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Redraws the whole list, since nothing is known about how the old and new lists differ.
        notifyDataSetChanged();
    }

}
