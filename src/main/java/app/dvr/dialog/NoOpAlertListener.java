/*
 * Dialog click handler that does nothing when a button is pressed.
 */
package app.dvr.dialog;

import android.content.DialogInterface;

public final class NoOpAlertListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
