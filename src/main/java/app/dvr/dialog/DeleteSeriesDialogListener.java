/*
 * Confirms deletion of a series recording from a dialog. On click it reads the delete-recordings
 * checkbox from the held view and sends a delete request with the series id and that flag.
 * CancelSeriesCallback handles the answer. The clicked button is not checked, so every button
 * wired to this listener starts the deletion.
 */
package app.dvr.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.obtera.milefen.common.model.SeriesRecording;
import com.milefen.android.R;

import app.analytics.ServerApi;
import app.analytics.ApiResponseCallback;

public final class DeleteSeriesDialogListener implements DialogInterface.OnClickListener {

    public final View view;
    public final Context context;
    public final SeriesRecording recording;
    public final ActionDoneListener doneListener;

    public DeleteSeriesDialogListener(
            View view,
            Context context,
            SeriesRecording recording,
            ActionDoneListener doneListener) {
        this.view = view;
        this.context = context;
        this.recording = recording;
        this.doneListener = doneListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The held view must be the dialog's layout that holds this checkbox.
        CheckBox delete = view.findViewById(R.id.delete_recordings_checkbox);
        boolean deleteRecordings = delete.isChecked();
        ApiResponseCallback<Void> callback =
                new ApiResponseCallback<>(
                        new CancelSeriesCallback(
                                doneListener, recording, deleteRecordings, context));
        ServerApi.service.deleteSeriesRecordings(recording.getId(), deleteRecordings).enqueue(callback);
    }
}
