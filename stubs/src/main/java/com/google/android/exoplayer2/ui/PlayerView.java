package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;

/**
 * Stand-in for ExoPlayer 2.11's {@code PlayerView} (ExoPlayer is not served here): a plain frame
 * that shows nothing (no video surface, and no controller layout is inflated: any control views
 * are the app's own children of it) but holds the player and whether the controls are shown. The
 * controls start hidden; {@link #showController()} and {@link #hideController()} change that, show
 * or hide the {@link PlayerControlView} children, and tell the visibility listener.
 */
public class PlayerView extends FrameLayout implements AdsLoader.AdViewProvider {
    private Player player;
    private boolean controllerAutoShow = true;
    private boolean controllerVisible;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** Kept: the stand-in never shows the controls by itself. */
    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    public void showController() {
        // The control children are shown at once and stay shown until hidden, whereas ExoPlayer's
        // view does nothing here when no controller is in use and hides its controller again after
        // a timeout.
        setControllerVisible(true);
    }

    public void hideController() {
        setControllerVisible(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showControlViews(controllerVisible);
    }

    private void showControlViews(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PlayerControlView) {
                getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setControllerVisible(boolean visible) {
        if (controllerVisible == visible) {
            return;
        }
        controllerVisible = visible;
        showControlViews(visible);
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChange(visible ? View.VISIBLE : View.GONE);
        }
    }
}
