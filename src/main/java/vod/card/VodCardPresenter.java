package vod.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.media.metadata.MediaMetadata;

import com.milefen.android.R;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

/**
 * Presenter that creates VOD card views and binds media items to them.
 */
public class VodCardPresenter extends Presenter {
    public static int selectedBackgroundColor;
    public static int defaultBackgroundColor;
    public Drawable defaultDrawable;
    public Context context;


    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be MediaMetadata and views must be VodCardView, or the casts throw
        // ClassCastException.
        MediaMetadata metadata = (MediaMetadata) item;
        VodCardView cardView = (VodCardView) viewHolder.view;

        // Without a thumbnailUrl no image is loaded; the image cleared in onUnbindViewHolder stays empty.
        if (metadata.thumbnailUrl != null) {
            Glide.with(viewHolder.view.getContext()).load(metadata.thumbnailUrl).centerCrop().placeholder(defaultDrawable).into(cardView.getImageView());
        }

        if (metadata.episodeTitle != null) {
            // Without episodeTitle the title is cleared, since a recycled card may show another item's.
            cardView.setTitle(context.getString(R.string.vod_card_template, metadata.episodeNumber));
        } else {
            cardView.setTitle(null);
        }

        cardView.setProgressBar(metadata.progressPercent);

        // Dims the card from the 0.75 alpha given in onCreateViewHolder down to 0.5.
        if (metadata.watched) {
            cardView.setAlpha(0.5f);
        } else {
            // Back to 0.75, since a recycled card may still be dimmed.
            cardView.setAlpha(0.75f);
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // These colours are static, so every card from every presenter uses the values read by the
        // latest onCreateViewHolder call.
        selectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.vod_selected_background);
        defaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.vod_default_background);
        context = parent.getContext();
        defaultDrawable = context.getDrawable(R.drawable.default_video);
        FrameLayout frameLayout = new VodCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                // The background is switched before the superclass handles the selection.
                setBackgroundColor(selected ? selectedBackgroundColor : defaultBackgroundColor);
                super.setSelected(selected);
            }
        };
        frameLayout.setAlpha(0.75f);
        frameLayout.setFocusable(true);
        frameLayout.setFocusableInTouchMode(true);
        frameLayout.setBackgroundColor(defaultBackgroundColor);
        return new Presenter.ViewHolder(frameLayout);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((VodCardView) viewHolder.view).setImage(null);
    }
}
