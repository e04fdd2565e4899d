/*
 * Inflates the card layout into itself and keeps references to its poster, title, progress bar and
 * their container. It reads startHeight and endHeight in pixels from dimension resources. The
 * title starts fully transparent, so an unselected card shows the bar. setSelected is the only
 * place that starts the animator, always from the title's current alpha, and each new animator
 * cancels the previous one, so at most one runs.
 */
package vod.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milefen.android.R;

/**
 * A VOD card: the poster with a thin watch-progress bar under it. When the card is selected the
 * bar crossfades into the card's title and its container grows from startHeight to endHeight
 * (CrossfadeListener runs each frame); unselecting runs the same the other way.
 */
public class VodCardView extends FrameLayout {
    public ImageView imageView;
    public TextView titleView;
    public ProgressBar progressBar;
    public View progressContainer;
    /** Shown while selected (the title). */
    public View incomingView;
    /** Shown while not selected (the progress bar). */
    public View outgoingView;
    public int startHeight;
    public int endHeight;
    public ValueAnimator animator;

    public VodCardView(Context context) {
        super(context);
        // Attaching the layout to this makes its views children of the card, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.vod_card_view, this);
        imageView = findViewById(R.id.vod_card_image);
        titleView = findViewById(R.id.vod_card_title);
        progressBar = findViewById(R.id.vod_card_progress);
        progressContainer = findViewById(R.id.vod_card_progress_container);
        incomingView = titleView;
        outgoingView = progressBar;
        Resources res = context.getResources();
        startHeight = res.getDimensionPixelSize(R.dimen.vod_card_bar_height);
        endHeight = res.getDimensionPixelSize(R.dimen.vod_card_title_height);
        incomingView.setAlpha(0f);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** percent of the title watched, 0 to 100. */
    public void setProgressBar(int percent) {
        progressBar.setProgress(percent);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void setSelected(boolean selected) {
        // Read before super.setSelected, which updates isSelected(); a repeated call with the same
        // value then returns without restarting the animation.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (!changed || incomingView == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Starts from where a cancelled animation left off.
        animator = ValueAnimator.ofFloat(incomingView.getAlpha(), selected ? 1f : 0f);
        animator.setDuration(150);
        animator.addUpdateListener(new CrossfadeListener(this));
        animator.start();
    }
}
