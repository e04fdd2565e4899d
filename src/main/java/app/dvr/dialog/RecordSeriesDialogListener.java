package app.dvr.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Toast;

import com.facebook.login.DvrDialogs;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.SeriesRecording;
import com.obtera.milefen.common.model.User;
import com.milefen.android.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import json.mapper.ObjectMapperProvider;
import app.analytics.Analytics;
import app.analytics.ServerApi;
import app.analytics.ApiResponseCallback;
import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;

/**
 * Confirm-button handler for the series dialog. With editing set it changes an existing series
 * recording; otherwise it creates a new one from the episode and channel. Both use the picker
 * value and the new-episodes checkbox.
 */
public final class RecordSeriesDialogListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String[] values;
    public final NumberPicker picker;
    public final CheckBox newEpisodesOnlyBox;
    public final boolean editing;
    public final String showName;
    public final SeriesRecording series;
    public final String channelId;
    public final Episode episode;

    public RecordSeriesDialogListener(Context context,
                                      String[] values,
                                      NumberPicker picker,
                                      CheckBox newEpisodesOnlyBox,
                                      boolean editing,
                                      String showName,
                                      SeriesRecording series,
                                      String channelId,
                                      Episode episode) {
        this.context = context;
        this.values = values;
        this.picker = picker;
        this.newEpisodesOnlyBox = newEpisodesOnlyBox;
        this.editing = editing;
        this.showName = showName;
        this.series = series;
        this.channelId = channelId;
        this.episode = episode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a DVR plan the user sees the plan-required dialog and the method returns before
        // reading any input or opening a progress dialog.
        Context context = this.context;
        boolean hasDvrPlan = ServerApi.currentUser.isHasDvrPlan();
        if (!hasDvrPlan) {
            DvrDialogs.showDvrPlanRequired(context);
        }
        if (!hasDvrPlan) {
            return;
        }

        // The picker is 1-based: a picker value of 1 selects values[0]. The picker's range must
        // therefore match values.length, or the lookup goes out of bounds.
        final String value = values[picker.getValue() - 1];
        final boolean newEpisodesOnly = newEpisodesOnlyBox.isChecked();
        // "All" means no limit on the number of kept episodes.
        final Integer maxEpisodes = "All".equals(value) ? null : Integer.valueOf(value);
        // This is an indeterminate progress dialog. Both handleResult and handleFailure of each
        // listener dismiss it.
        final ProgressDialog progress = ProgressDialog.show(
                context,
                null,
                context.getString(editing ? R.string.editing_series : R.string.recording_series, showName),
                true);

        if (editing) {
            final SeriesRecording series = this.series;
            ThreadedResultListener listener = new ThreadedResultListener<Void>() {
                @Override
                public void handleFailure(String errorMessage) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Analytics.logGenericError("RecordSeriesError", errorMessage);
                    Toast.makeText(RecordSeriesDialogListener.this.context, errorMessage,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void handleResult(Void result) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Toast.makeText(
                            RecordSeriesDialogListener.this.context,
                            "Edited Series: " + showName,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            };

            User user = ServerApi.currentUser;
            if (user != null && user.isHasDvrPlan()) {
                // A LinkedHashMap keeps the parameters in insertion order.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("seriesId", series.getId());
                params.put("newEpisodesOnly", Boolean.toString(newEpisodesOnly));
                // For "All" the key is left out entirely rather than sent empty.
                if (maxEpisodes != null) {
                    params.put("maxEpisodesToKeep", Integer.toString(maxEpisodes));
                }
                ApiResponseCallback<Void> callback = new ApiResponseCallback<>(listener);
                ServerApi.service.updateSeriesRecordings(params).enqueue(callback);
            } else {
                ServerApi.openAuthPage();
            }
        } else {
            final String channelId = this.channelId;
            final Episode episode = this.episode;
            ThreadedResultListener listener = new ThreadedResultListener<List<Recording>>() {
                @Override
                public void handleFailure(String errorMessage) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Analytics.logGenericError("RecordSeriesError", errorMessage);
                    Toast.makeText(
                            RecordSeriesDialogListener.this.context,
                            errorMessage,
                            Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void handleResult(List<Recording> result) {
                    // A null result skips the local cache update. The series sync below still
                    // runs.
                    if (result != null) {
                        for (Recording recording : result) {
                            // Recordings are keyed by channel and episode start time, so a
                            // recording for the same airing replaces the cached one.
                            TvDataStore.recordingsByKey.put(new TvDataStore.RecordingKey(recording.getChannelId(),
                                    Episode.getStartTimestamp(recording.getEpisode()), null), recording);
                        }
                        TvDataStore.notifyListeners(TvDataStore.DataType.RECORDINGS);
                    }
                    // The response holds only individual recordings, so the series list is synced
                    // separately on every success.
                    TvDataStore.sync(TvDataStore.DataType.SERIES_RECORDINGS, true);
                    if (progress != null) {
                        progress.dismiss();
                    }
                    // A JSONException while building analytics properties is ignored so the
                    // success toast still shows.
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("ChannelId", channelId);
                        properties.put("ShowName", showName);
                        Analytics.logEvent("series_recording_created", properties);
                    } catch (JSONException exception) {
                        // ignore.
                    }
                    Toast.makeText(
                            RecordSeriesDialogListener.this.context,
                            "Recording Series: " + showName,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            };

            User user = ServerApi.currentUser;
            if (user != null && user.isHasDvrPlan()) {
                Map<String, String> params = new LinkedHashMap<>();
                // A null channelId leaves the key out.
                if (channelId != null) {
                    params.put("channelId", channelId);
                }
                // If the episode cannot be serialized, the request is still sent without an
                // "episode" parameter.
                try {
                    params.put("episode", ObjectMapperProvider.getMapper().writeValueAsString(episode));
                } catch (JsonProcessingException exception) {
                    // ignore.
                }
                params.put("newEpisodesOnly", Boolean.toString(newEpisodesOnly));
                if (maxEpisodes != null) {
                    params.put("maxEpisodesToKeep", Integer.toString(maxEpisodes));
                }
                ApiResponseCallback<List<Recording>> callback = new ApiResponseCallback<>(listener);
                ServerApi.service.addSeriesRecording(params).enqueue(callback);
            } else {
                ServerApi.openAuthPage();
            }
        }
    }
}
