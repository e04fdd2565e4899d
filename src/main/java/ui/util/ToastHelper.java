/*
 * Stateless static helpers; each acts only on its arguments.
 */
package ui.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Small UI helpers shared by the phone and the TV: toasts, a null-safe string order and a view
 * height setter.
 */
public class ToastHelper {

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Orders two strings, a null before any other value.
     */
    public static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        // Non-null strings use String.compareTo, so the order is by char value and is
        // case-sensitive: compare("B", "a") is negative.
        return b == null ? 1 : a.compareTo(b);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view must already have layout params, or this throws; setting them again makes the
        // view lay out at the new height.
        params.height = height;
        view.setLayoutParams(params);
    }
}
