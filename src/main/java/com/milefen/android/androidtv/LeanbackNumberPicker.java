/*
 * Remaps D-pad keys before the library picker sees them: up and down arrive as left and right, and
 * left and right arrive as up and down. The picker therefore reacts along the axis turned from its
 * own. Other keys pass through unchanged.
 */
package com.milefen.android.androidtv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.shawnlin.numberpicker.NumberPicker;

/**
 * Number picker whose D-pad axes are swapped.
 */
public class LeanbackNumberPicker extends NumberPicker {
    public LeanbackNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swap vertical and horizontal D-pad keys
        switch(event.getKeyCode()) {
            // Up arrow
            case KeyEvent.KEYCODE_DPAD_UP:
                // The rebuilt event keeps only the action and the key code. Repeat count, meta
                // state and timing are dropped.
                return super.dispatchKeyEvent(new KeyEvent(
                        event.getAction(), KeyEvent.KEYCODE_DPAD_LEFT));

            // Each case returns what the picker returns for the rebuilt event, so whether the key
            // was handled still reaches the caller.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return super.dispatchKeyEvent(new KeyEvent(
                        event.getAction(), KeyEvent.KEYCODE_DPAD_RIGHT));

            case KeyEvent.KEYCODE_DPAD_LEFT:
                return super.dispatchKeyEvent(new KeyEvent(
                        event.getAction(), KeyEvent.KEYCODE_DPAD_UP));

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return super.dispatchKeyEvent(new KeyEvent(
                        event.getAction(), KeyEvent.KEYCODE_DPAD_DOWN));
            // Keys other than the four arrows, such as centre or back, go to the picker untouched.
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
