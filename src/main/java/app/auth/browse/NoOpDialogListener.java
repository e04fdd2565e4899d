/*
 * Lets the No button of the series confirm dialog do nothing; the constructor ignores its fragment
 * argument, and the dialog closes on its own.
 */
package app.auth.browse;

import android.content.DialogInterface;

import com.milefen.android.mobile.browser.SeriesRecordingsBrowserFragment;

public class NoOpDialogListener implements DialogInterface.OnClickListener {

    public NoOpDialogListener(SeriesRecordingsBrowserFragment seriesRecordingsBrowserFragment) {
        //No Operation
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //No Operation
    }
}
