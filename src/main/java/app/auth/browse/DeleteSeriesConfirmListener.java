/*
 * Handles the Yes button of the confirm dialog for stopping a series. It reads the
 * delete-recordings checkbox from the dialog's own view and sends the series delete request with
 * that flag. The reply goes to SeriesCancelCallback, which removes the series row on success. The
 * fields are captured when the dialog is built and only read on click.
 */
package app.auth.browse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import app.analytics.ApiResponseCallback;
import app.analytics.ServerApi;

import com.obtera.milefen.common.model.SeriesRecording;
import com.milefen.android.R;
import com.milefen.android.mobile.browser.SeriesRecordingsBrowserFragment;

public class DeleteSeriesConfirmListener implements DialogInterface.OnClickListener {

    public final SeriesRecordingsBrowserFragment fragment;
    public final View view;
    public final SeriesRecording recording;
    public final int position;

    public DeleteSeriesConfirmListener(SeriesRecordingsBrowserFragment fragment, View view,
                                       SeriesRecording recording, int position) {
        this.fragment = fragment;
        this.view = view;
        this.recording = recording;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checkbox is read at click time from the inflated dialog layout, so the user's final
        // choice is what gets sent.
        CheckBox checkBox = view.findViewById(R.id.delete_recordings_checkbox);
        boolean deleteRecordings = checkBox.isChecked();
        String id = recording.getId();
        SeriesCancelCallback callback = new SeriesCancelCallback(fragment, recording, deleteRecordings, position);
        ServerApi.service.deleteSeriesRecordings(id, deleteRecordings).enqueue(new ApiResponseCallback<Void>(callback));
    }
}
