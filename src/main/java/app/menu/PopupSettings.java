/*
 * The constructor does nothing, so creating one changes nothing on the row.
 */
package app.menu;

import android.view.View;

/**
 * Handed the row view when a browse row is built; the row holder keeps nothing of it.
 */
public class PopupSettings {

    public PopupSettings(View row) {
    }
}
