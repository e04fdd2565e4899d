/*
 * Sends whatever is typed into the input field to the server as the new external token when the
 * dialog button is pressed. It then shows a long toast: the attach_tv_success string on success,
 * or the message from the failed call.
 */
package app.dvr.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.analytics.ApiResponseCallback;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;

import com.milefen.android.R;
import com.milefen.android.mobile.VideoBrowserActivity;

import ui.util.ToastHelper;

public class AttachTvDialogListener implements DialogInterface.OnClickListener {
  public final VideoBrowserActivity activity;
  public final EditText input;

  public AttachTvDialogListener(VideoBrowserActivity activity, EditText input) {
    this.activity = activity;
    this.input = input;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The text is read when the button is pressed, so the sent value is the field's content at
    // that moment.
    String password = input.getText().toString();
    ThreadedResultListener<Void> listener = new ThreadedResultListener<Void>() {
      @Override
      public void handleResult(Void value) {
        ToastHelper.show(activity, activity.getString(R.string.attach_tv_success), Toast.LENGTH_LONG);
      }

      @Override
      public void handleFailure(String message) {
        ToastHelper.show(activity, message, Toast.LENGTH_LONG);
      }
    };

    ServerApi.service.updateExternalToken(password).enqueue(new ApiResponseCallback<Void>(listener));
  }
}
