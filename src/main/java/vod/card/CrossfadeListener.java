/*
 * Crossfades a card's incoming and outgoing views as the animator runs and resizes its progress
 * container between startHeight and endHeight.
 */
package vod.card;

import android.animation.ValueAnimator;

import ui.util.ToastHelper;

public class CrossfadeListener implements ValueAnimator.AnimatorUpdateListener {
    public final VodCardView card;

    public CrossfadeListener(VodCardView card) {
        this.card = card;
    }

    /**
     * The animator must produce floats, for example ValueAnimator.ofFloat(0f, 1f), because the
     * animated value is cast to float.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // animate the transition
        float progress = (float) animation.getAnimatedValue();

        card.incomingView.setAlpha(progress);
        card.outgoingView.setAlpha(1f - progress);

        // Linear interpolation, e.g. startHeight 100, endHeight 200, progress 0.25 gives 125.
        ToastHelper.setHeight(card.progressContainer, (int) ((card.endHeight - card.startHeight) * progress + card.startHeight));
    }

}
