package vod.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.media.metadata.MediaMetadata;

import com.milefen.android.R;

import f.o.k.v1;

import h.e.a.h_2;
import h.e.a.l.w.c.i_2;
import h.e.a.l.w.c.l_2;

import java.util.Objects;

/**
 * Presenter that creates VOD card views and binds media items to them.
 */
public class VodCardPresenter extends v1 {
    public static int selectedBackgroundColor;
    public static int defaultBackgroundColor;
    public Drawable defaultDrawable;
    public Context context;


    @Override
    public void c(v1.a viewHolder, Object item) {
        // Items must be MediaMetadata and views must be VodCardView, or the casts throw
        // ClassCastException.
        MediaMetadata metadata = (MediaMetadata) item;
        VodCardView cardView = (VodCardView) viewHolder.a_4;

        // Without a thumbnailUrl no image is loaded; the image cleared in e stays empty.
        if (metadata.thumbnailUrl != null) {
            h_2 requestManager = h.e.a.b.d(viewHolder.a_4.getContext());
            String thumbnailUrl = metadata.thumbnailUrl;
            Objects.requireNonNull(requestManager);
            h.e.a.g_2 request = new h.e.a.g_2(requestManager.a_4, requestManager, Drawable.class, requestManager.b);
            request.F = thumbnailUrl;
            request.I = true;
            ((h.e.a.g_2) ((h.e.a.g_2) request.o(l_2.c, new i_2())).e(defaultDrawable)).y(cardView.getImageView());
        }

        if (metadata.licenseUrl != null) {
            // No title is set when licenseUrl is null.
            cardView.setTitle(context.getString(R.string.vod_card_template, metadata.height));
        }

        cardView.setProgressBar(metadata.rating);

        // Dims the card from the 0.75 alpha given in d down to 0.5.
        if (metadata.drmEnabled) {
            cardView.setAlpha(0.5f);
        }
    }

    @Override
    public v1.a d(ViewGroup parent) {
        // These colours are static, so every card from every presenter uses the values read by the
        // latest d call.
        selectedBackgroundColor = f.i.d.a.b(parent.getContext(), R.color.vod_selected_background);
        defaultBackgroundColor = f.i.d.a.b(parent.getContext(), R.color.vod_default_background);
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
        return new v1.a(frameLayout);
    }

    @Override
    public void e(v1.a viewHolder) {
        ((VodCardView) viewHolder.a_4).setImage(null);
    }
}
