/*
 * Presents recordings as leanback image cards. Each card loads the episode image through
 * ImageLoader and shows the episode title with the air time beneath it, or the air time alone when
 * there is no episode title. A long press or a MENU key release opens the recording options.
 * onCreateViewHolder measures a card height once, then shares it through cardHeight. It also reads
 * theme colours into fields that each card's own setSelected uses for its background and info
 * area.
 */
package app.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.MediaDialogs;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import common.image.ImageLoader;
import app.media.metadata.FormatUtils;

public class RecordingPresenter extends Presenter {

    /**
     * Zero means the height has not been measured yet. The first call to onCreateViewHolder measures it and stores
     * it here.
     */
    public int cardHeight = 0;
    /**
     * These are placeholders until onCreateViewHolder reads the theme colours. Each card's setSelected reads these
     * fields when it runs, so later changes reach cards that already exist.
     */
    public int selectedColor = Color.WHITE;
    public int unselectedColor = Color.WHITE;

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        final Recording recording = (Recording)item;
        // Without an image URL no load is started for this card.
        if (recording.getEpisode().getPrimaryImageUrl() != null) {
            Context context = vh.view.getContext();
            // The image is requested at the recording card size set in the resources.
            final int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.recording_card_width);
            final int imageHeight = context.getResources().getDimensionPixelSize(R.dimen.recording_card_height);

            // The callback casts its holder argument back to a ViewHolder and its view to ImageCardView. Whatever is
            // passed in must have that shape.
            ImageLoader.ImageLoadCallback callback = new ImageLoader.ImageLoadCallback(vh) {
                @Override
                public void onLoaded(Object viewHolder, Bitmap image) {
                    ((ImageCardView)((Presenter.ViewHolder) viewHolder).view).getMainImageView().setImageBitmap(image);
                }
            };
            // The load completes later, and the callback puts the bitmap on the card of the holder
            // passed in here.
            ImageLoader.load(
                    context, recording.getEpisode().getPrimaryImageUrl(), imageWidth, imageHeight, callback);
        }

        ImageCardView cardView = (ImageCardView) vh.view;

        String title = recording.getEpisode().getEpisodeTitle();

        String subtitle = FormatUtils.formatAirTime(
                cardView.getContext(), recording.getEpisode());

        // True when the episode title is missing or empty. In that case the air time moves up to
        // the title line and the content line is left blank.
        boolean showSubtitle = (title == null || "".equals(title));

        // With the title "Pilot", the card reads "Pilot" over the air time; with no title, it
        // reads the air time over an empty line.
        cardView.setTitleText(showSubtitle ? subtitle : title);
        cardView.setContentText(showSubtitle ? "" : subtitle);

        // A long press and a MENU key release both call MediaDialogs.showRecordingOptions with the
        // same recording.
        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaDialogs.showRecordingOptions(v.getContext(), recording, null);
                return true;
            }
        });
        cardView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key release opens the options once per press. Other keys return
                // false, so focus movement and other default handling still work.
                if (keyCode == KeyEvent.KEYCODE_MENU
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    MediaDialogs.showRecordingOptions(v.getContext(), recording, null);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }


    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                // The colours are read when this runs, not when the card is made.
                int color = selected ? selectedColor : unselectedColor;
                setBackgroundColor(color);
                // The info area is coloured too, so the whole card changes colour with selection.
                findViewById(R.id.info_field).setBackgroundColor(color);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setMainImageAdjustViewBounds(true);

        Context context = parent.getContext();

        // Measured only once per presenter; later cards reuse the stored value.
        if (cardHeight == 0) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts 180 dp to pixels and rounds to nearest: density 2.0 gives 360.5, which
            // becomes 360, and density 1.5 gives 270.
            int height = (int) (180 * scale + 0.5f);

            ImageCardView currentCardView = new ImageCardView(context);
            currentCardView.setMainImageDimensions(
                    ViewGroup.LayoutParams.WRAP_CONTENT, height);
            // measure(0, 0) passes UNSPECIFIED in both directions, so the probe card reports its
            // natural size.
            currentCardView.measure(0, 0);
            // The probe card's whole measured height becomes the main image height of every card.
            cardHeight = currentCardView.getMeasuredHeight();

            currentCardView.setActivated(true);
            currentCardView.measure(0, 0);
        }
        cardView.setMainImageDimensions(
                ViewGroup.LayoutParams.WRAP_CONTENT, cardHeight);

        ((TextView) cardView.findViewById(R.id.title_text)).setEllipsize(
                TextUtils.TruncateAt.MARQUEE);
        ((TextView) cardView.findViewById(R.id.title_text)).setHorizontallyScrolling(
                true);

        // Replaces the white placeholders each time a holder is created; existing cards pick up
        // the values on their next setSelected.
        unselectedColor = ContextCompat.getColor(parent.getContext(), R.color.dark_gray);
        selectedColor = ContextCompat.getColor(parent.getContext(), R.color.primary_color);
        // A new card starts in the unselected colour until setSelected is first called.
        cardView.setBackgroundColor(unselectedColor);
        cardView.findViewById(R.id.info_field).setBackgroundColor(unselectedColor);

        return new Presenter.ViewHolder(cardView);
    }
}
