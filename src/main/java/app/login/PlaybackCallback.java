/*
 * Handles the outcome of a playback request for a recording. On success it builds the media, saves
 * the watch progress of the item that was playing, and starts playback. For a recording still in
 * progress, or one watched for at least 10 seconds, it first shows a dialog. It then switches the
 * activity to the player screen. On failure it shows a toast.
 */
package app.login;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.ResultListener;
import app.auth.browse.RecordingsBrowserFragment;
import app.media.metadata.MediaMetadata;
import h.h.a.x.playback.ConfirmClickListener;
import h.h.a.x.playback.StartFromBeginningClickListener;
import h.h.a.x.playback.WatchLiveClickListener;
import h.h.a.x.playback.SeekClickListener;

import com.obtera.milefen.common.model.PlaybackResponse;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;
import com.milefen.android.androidtv.AndroidTVActivity;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

import ui.util.ToastHelper;

import java.util.concurrent.TimeUnit;

public class PlaybackCallback implements ResultListener {
    public final AndroidTVActivity activity;
    public final Recording recording;

    public PlaybackCallback(AndroidTVActivity activity, Recording recording) {
      this.activity = activity;
      this.recording = recording;
    }

    @Override
    public void onSuccess(Object o) {
      PlaybackResponse response = (PlaybackResponse) o;

      MediaMetadata media = RecordingsBrowserFragment.createPlaybackMedia(recording, response);

      // Stored on the activity before playback starts, whichever branch below runs.
      activity.playbackInfo = media;

      // play
      PlayerFragment playerFragment = activity.playerFragment;

      playerFragment.progressBar.setVisibility(View.VISIBLE);

      if (playerFragment.previousItem != null) {
        // Runs before previousItem is replaced, while it still refers to the earlier item.
        playerFragment.saveWatchProgress();
      }
      playerFragment.previousItem = media;

      long resumePositionMillis = recording.getWatchedPosition();

      // Status is checked first, so an in-progress recording always gets this dialog whatever its
      // watched position. Start from beginning is the positive button here and watch live the
      // negative.
      if (recording.getStatus() == Recording.Status.RECORDING) {
        AlertDialog.Builder builder = new AlertDialog.Builder(playerFragment.getActivity());
        View dialogLayout = LayoutInflater.from(playerFragment.getActivity()).inflate(R.layout.generic_dialog_layout, null);
        TextView message = dialogLayout.findViewById(R.id.message);
        message.setText(R.string.recording_in_progress_dialog);

        builder
            .setView(dialogLayout)
            .setPositiveButton(R.string.start_from_beginning, new StartFromBeginningClickListener(playerFragment, media))
            .setNegativeButton(R.string.watch_live, new WatchLiveClickListener(playerFragment, media));

        AlertDialog inProgressDialog = builder.create();
        inProgressDialog.show();
      } else if (recording.getWatchedPosition() < 10000) {
        playerFragment.loadMedia(media, 0, true);
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(playerFragment.getActivity());
        View dialogLayout = LayoutInflater.from(playerFragment.getActivity()).inflate(R.layout.generic_dialog_layout, null);
        TextView message = dialogLayout.findViewById(R.id.message);
        // For 3,725,000 ms: hours is 1, minutes is 62 minus 60, giving 2, seconds is 3,725 minus
        // 3,720, giving 5, so the text shows "01:02:05".
        message.setText(playerFragment.getString(R.string.resume_playback,
            String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(resumePositionMillis),
                TimeUnit.MILLISECONDS.toMinutes(resumePositionMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(resumePositionMillis)),
                TimeUnit.MILLISECONDS.toSeconds(resumePositionMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(resumePositionMillis))
            )));

        builder
            .setView(dialogLayout)
            .setNegativeButton(R.string.start_from_beginning, new ConfirmClickListener(playerFragment, media))
            .setPositiveButton(R.string.resume, new SeekClickListener(playerFragment, media, resumePositionMillis));

        AlertDialog resumeDialog = builder.create();
        resumeDialog.show();

      }

      // Dialogs do not block, so the screen switches to the player and the banner shows before the
      // user picks an option.
      activity.setDvrVisible(false);
      activity.state = ScreenListener.Screen.PLAYER;

      activity.channelBanner.setVisible(true);
      activity.showChannelBanner();
    }

    @Override
    public void onFailure(String errorMessage) {
      String message;
      // A null or empty server message falls back to the generic authorization-failure string.
      if (errorMessage == null || errorMessage.isEmpty()) {
        message = activity.getString(R.string.recording_authorized_failure);
      } else {
        message = errorMessage;
      }
      ToastHelper.show(activity, message, Toast.LENGTH_LONG);
    }

}
