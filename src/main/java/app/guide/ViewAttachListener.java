/*
 * When a view is attached, jumps its state list animator to the current state, so the view shows
 * that state without animating into it.
 */
package app.guide;

import android.animation.StateListAnimator;
import android.view.View;

public class ViewAttachListener implements View.OnAttachStateChangeListener {
    /**
     * The adapter argument is not stored.
     */
    public ViewAttachListener(ChannelSideMenuAdapter channelSideMenuAdapter) {
    }
    
    @Override
    public void onViewAttachedToWindow(final View view) {
        final StateListAnimator stateListAnimator = view.getStateListAnimator();
        stateListAnimator.jumpToCurrentState();
    }
    
    @Override
    public void onViewDetachedFromWindow(final View view) {
    
    }
}
