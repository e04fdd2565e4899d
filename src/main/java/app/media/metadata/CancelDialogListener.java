/*
 * Cancels the dialog whenever any of its buttons is clicked.
 */
package app.media.metadata;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
