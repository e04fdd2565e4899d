/*
 * Stand-in for ShawnLin013's number-picker library (com.shawnlin:number-picker,
 * com.shawnlin.numberpicker.NumberPicker): here android's own NumberPicker, with the library's
 * value-change listener type that hands back this picker. Only the members the app uses beyond
 * android's NumberPicker.
 */
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
