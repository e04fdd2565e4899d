package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ExoPlayer 2.11's {@code PlayerControlView} (ExoPlayer is not served here): a plain
 * frame that shows nothing, and the listener type for the controls' visibility.
 */
public class PlayerControlView extends FrameLayout {

    public interface VisibilityListener {
        /** Told {@link android.view.View#VISIBLE} or {@link android.view.View#GONE}. */
        void onVisibilityChange(int visibility);
    }

    public PlayerControlView(Context context) {
        super(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
