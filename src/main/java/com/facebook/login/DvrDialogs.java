/*
 * Builds AlertDialogs whose OK or Yes buttons hand the dialog's controls to a listener class that
 * does the work. The record-series dialog maps a NumberPicker onto EPISODES_TO_KEEP and, when
 * editing, preselects the series' stored count and new-only flag. The delete dialog passes its
 * inflated view and done to DeleteSeriesDialogListener. The DVR plan notice's positive button
 * calls ServerApi.openAuthPage.
 */
package com.facebook.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.milefen.android.R;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.SeriesRecording;
import com.shawnlin.numberpicker.NumberPicker;

import app.analytics.ServerApi;
import app.dvr.dialog.ActionDoneListener;
import app.dvr.dialog.DeleteSeriesDialogListener;
import app.dvr.dialog.NoOpAlertListener;
import app.dvr.dialog.NoOpDialogListener;
import app.dvr.dialog.RecordSeriesDialogListener;

/**
 * The DVR dialogs shared by the phone and the TV: record or edit a series, stop a series, and the
 * notice that recording needs a DVR plan.
 */
public final class DvrDialogs {

    /** How many finished episodes a series recording keeps; "All" keeps every one. */
    public static final String[] EPISODES_TO_KEEP = {"All", "1", "2", "3", "5", "10", "20"};

    /**
     * Only static methods; no instance is made.
     */
    private DvrDialogs() {
    }

    /**
     * Asks how many episodes to keep and whether to record new episodes only. With a series
     * recording it edits that one; otherwise it records the episode's series on channelId (every
     * channel when null). RecordSeriesDialogListener does the work; done is the caller's, and the
     * listener reports by toasts and TvDataStore's listeners instead.
     */
    public static void showRecordSeriesDialog(Context context, Episode episode, SeriesRecording series,
                                              String channelId, ActionDoneListener done) {
        boolean editing = series != null;
        // When editing, the series title is used, so episode may be null in that case; otherwise
        // episode must be non-null.
        String showName = editing ? series.getTitle() : episode.getTitle();
        View view = LayoutInflater.from(context).inflate(R.layout.record_series_dialog, null);
        NumberPicker picker = view.findViewById(R.id.episodes_to_keep_picker);
        picker.setMinValue(1);
        // The picker's values run from 1 to the array length, so value v shows EPISODES_TO_KEEP[v
        // - 1].
        picker.setMaxValue(EPISODES_TO_KEEP.length);
        picker.setDisplayedValues(EPISODES_TO_KEEP);
        // Wrapping is off, so the list stops at "All" and "20" instead of cycling.
        picker.setWrapSelectorWheel(false);
        CheckBox newEpisodesOnly = view.findViewById(R.id.new_episodes_only_checkbox);
        if (editing) {
            Integer max = series.getMaxEpisodesToKeep();
            for (int i = 0; i < EPISODES_TO_KEEP.length; i++) {
                // A null max selects index 0, "All", which is picker value 1. A max of 5 matches
                // "5" at index 4, which is value 5. A max not in the list, such as 4, selects
                // nothing, and the picker keeps its starting value.
                if (max == null ? i == 0 : EPISODES_TO_KEEP[i].equals(max.toString())) {
                    picker.setValue(i + 1);
                }
            }
            // New-only is preset only when editing; a new series starts with the layout's checkbox
            // state.
            newEpisodesOnly.setChecked(series.isNewEpisodesOnly());
        }
        // The title string is formatted with showName.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(editing ? R.string.edit_series_title : R.string.record_series_title, showName))
                .setView(view)
                .setPositiveButton(android.R.string.ok, new RecordSeriesDialogListener(context, EPISODES_TO_KEEP,
                        picker, newEpisodesOnly, editing, showName, series, channelId, episode))
                .setNegativeButton(android.R.string.cancel, new NoOpDialogListener())
                .show();
    }

    /** Asks whether to stop the series recording, and whether to delete what it recorded. */
    public static void showDeleteSeriesDialog(Context context, SeriesRecording series, ActionDoneListener done) {
        // The root is null because AlertDialog.Builder.setView places the view.
        View view = LayoutInflater.from(context).inflate(R.layout.series_delete_confirm_dialog, null);
        ((TextView) view.findViewById(R.id.delete_series_confirm_message))
                .setText(context.getString(R.string.delete_series_confirm_message, series.getTitle()));
        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(android.R.string.yes, new DeleteSeriesDialogListener(view, context, series, done))
                .setNegativeButton(android.R.string.no, new NoOpDialogListener())
                .show();
    }

    /** Recording needs a DVR plan: offers the account page where one is bought. */
    public static void showDvrPlanRequired(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dvr_plan_required_title)
                .setMessage(R.string.dvr_plan_required_message)
                .setPositiveButton(R.string.sign_me_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the account page; the dialog does nothing else on this button.
                        ServerApi.openAuthPage();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new NoOpAlertListener())
                .show();
    }
}
