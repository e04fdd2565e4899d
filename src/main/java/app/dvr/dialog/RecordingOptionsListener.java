/*
 * Carries out the choice a user taps in a recording's options list. The tapped label is matched
 * against localized option strings. Each match either starts a server call (schedule the episode,
 * delete the recording, toggle its keep flag) or opens another dialog to record, edit or delete a
 * series. Server results update TvDataStore, show a toast and log analytics. The options dialog is
 * dismissed after every tap, without waiting for a result.
 */
package app.dvr.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.facebook.login.DvrDialogs;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.SeriesRecording;
import com.milefen.android.R;

import java.util.List;

import ui.util.ToastHelper;
import app.analytics.Analytics;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;

public final class RecordingOptionsListener implements AdapterView.OnItemClickListener {
    public final List<String> options;
    public final Context context;
    public final String channelId;
    public final Episode episode;
    public final ActionDoneListener doneListener;
    public final Recording recording;
    public final AlertDialog dialog;

    public RecordingOptionsListener(
            List<String> options,
            Context context,
            String channelId,
            Episode episode,
            ActionDoneListener doneListener,
            Recording recording,
            AlertDialog dialog) {
        this.options = options;
        this.context = context;
        this.channelId = channelId;
        this.episode = episode;
        this.doneListener = doneListener;
        this.recording = recording;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes options, so the list must be in the same order as the adapter's items.
        String option = options.get(position);
        // Labels are compared with getString results, so the option list must use the same
        // resources; a label matching none of them only dismisses the dialog.
        if (TextUtils.equals(option, context.getString(R.string.record_episode))) {
            // Scheduling uses the held channel and episode; on success the new recording is added
            // to the store before the confirmation toast and analytics.
            ServerApi.scheduleRecording(
                    channelId,
                    episode,
                    new ThreadedResultListener<Recording>() {
                        @Override
                        public void handleFailure(String errorMessage) {
                            ToastHelper.show(RecordingOptionsListener.this.context, errorMessage, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void handleResult(Recording result) {
                            TvDataStore.addRecording(result);
                            String message = context.getString(
                                    R.string.dvr_msg_program_scheduled, episode.getTitle());
                            ToastHelper.show(RecordingOptionsListener.this.context, message, Toast.LENGTH_SHORT);
                            Analytics.logScheduledRecording(
                                    channelId,
                                    episode.getTitle(),
                                    episode.getEpisodeTitle(),
                                    episode.getAirTime());
                        }
                    });
        } else if (TextUtils.equals(option, context.getString(R.string.record_series))) {
            // No series is passed here, unlike the edit option below, which looks one up first.
            DvrDialogs.showRecordSeriesDialog(context, episode, null, channelId, doneListener);
        } else if (TextUtils.equals(option, context.getString(R.string.delete_recording))) {
            // The delete, keep and series options read the held recording, so it must be non-null
            // whenever they are listed.
            ServerApi.deleteRecording(
                    recording.getId(),
                    new ThreadedResultListener<Void>() {
                        @Override
                        public void handleFailure(String errorMessage) {
                            Toast.makeText(
                                    RecordingOptionsListener.this.context,
                                    errorMessage,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void handleResult(Void result) {
                            // The done listener, if any, hears first; the toast, removal from the
                            // store and analytics follow.
                            if (doneListener != null) {
                                doneListener.onDone();
                            }
                            Toast.makeText(
                                    RecordingOptionsListener.this.context,
                                    RecordingOptionsListener.this.context.getString(
                                            R.string.deleted_confirm,
                                            RecordingOptionsListener.this.recording.getEpisode().getTitle()),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            TvDataStore.removeRecording(recording);
                            Analytics.logRecordingDeleted(
                                    recording.getId(),
                                    recording.getChannelId(),
                                    recording.getEpisode().getTitle(),
                                    recording.getEpisode().getEpisodeTitle());
                        }
                    });
        } else if (TextUtils.equals(option, context.getString(R.string.delete_series_recording))) {
            // The series is looked up in TvDataStore by the recording's series id and handed to
            // the delete dialog along with the done listener.
            SeriesRecording series = TvDataStore
                    .getSeriesRecording(RecordingOptionsListener.this.recording.getSeriesId());
            DvrDialogs.showDeleteSeriesDialog(context, series, doneListener);
        } else if (TextUtils.equals(option, context.getString(R.string.edit_series_recording))) {
            SeriesRecording series = TvDataStore
                    .getSeriesRecording(RecordingOptionsListener.this.recording.getSeriesId());
            // Same lookup as for deletion; here the series goes to the series dialog along with
            // the episode and channel.
            DvrDialogs.showRecordSeriesDialog(context, episode, series, channelId, doneListener);
        } else if (TextUtils.equals(option, context.getString(R.string.keep))
                || TextUtils.equals(option, context.getString(R.string.dont_keep))) {
            // Both labels lead here, and the request always flips the current flag rather than
            // following the label; for example, a recording with keep true sends false and shows
            // the dont_keep confirmation.
            final boolean newKeep = !recording.isKeep();
            ServerApi.setKeepRecording(
                    recording.getId(),
                    newKeep,
                    new ThreadedResultListener<Void>() {
                        @Override
                        public void handleFailure(String errorMessage) {
                            Toast.makeText(
                                    RecordingOptionsListener.this.context,
                                    errorMessage,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void handleResult(Void result) {
                            Analytics.logKeepRecording(
                                    RecordingOptionsListener.this.recording.getId(),
                                    RecordingOptionsListener.this.recording.getChannelId(),
                                    RecordingOptionsListener.this.recording.getEpisode().getTitle(),
                                    RecordingOptionsListener.this.recording.getEpisode().getEpisodeTitle(),
                                    newKeep);
                            Toast.makeText(
                                    RecordingOptionsListener.this.context,
                                    RecordingOptionsListener.this.context.getString(
                                            newKeep ? R.string.keep_confirm : R.string.dont_keep_confirm,
                                            RecordingOptionsListener.this.recording.getEpisode().getTitle()),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            // The local flag changes only after the server accepts, so a failure
                            // leaves it as it was.
                            recording.setKeep(newKeep);
                        }
                    });
        }
        // This runs right after the request starts or the next dialog opens; results arrive later
        // through the listeners.
        dialog.dismiss();
    }
}
