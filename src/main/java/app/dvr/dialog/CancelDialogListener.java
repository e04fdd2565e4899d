/*
 * Cancels the dialog on any button press; the activity given to the constructor is not stored.
 */
package app.dvr.dialog;

import android.content.DialogInterface;

import com.milefen.android.mobile.VideoBrowserActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(VideoBrowserActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
