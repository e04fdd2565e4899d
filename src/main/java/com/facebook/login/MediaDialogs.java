/*
 * Builds the playback metadata for a live channel and puts up the recording options dialog.
 * createLiveMedia copies guide fields from the channel and stream fields from the authorised
 * response into one MediaMetadata. showRecordingOptions and showEpisodeOptions both lead into
 * showOptions. showOptions builds the option texts from the recording and its series, shows them
 * in a list dialog, and hands the choice to RecordingOptionsListener together with the dialog. The
 * record-series and plan-required calls pass straight through to DvrDialogs.
 */
package com.facebook.login;

import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.PlaybackResponse;

import app.media.metadata.MediaMetadata;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.milefen.android.R;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.SeriesRecording;

import java.util.ArrayList;
import java.util.List;

import app.dvr.dialog.ActionDoneListener;
import app.dvr.dialog.RecordingOptionsListener;
import app.guide.TvDataStore;

/**
 * The app's own media and DVR dialog helpers.
 */
public class MediaDialogs {

    /**
     * The live media of a channel whose playback was authorised: the channel's id, title and
     * picture, the programme now on as subtitle, and the stream, cookie, DRM and cast data of the
     * response (its VMAP URL is the ad tag, kept in vmapUrl).
     */
    public static MediaMetadata createLiveMedia(DirecTvChannelVideo channel, PlaybackResponse response) {
        MediaMetadata metadata = new MediaMetadata();
        // May be null when the channel has no guide data; the subtitle is then null instead of
        // failing.
        Episode current = channel.getCurrentEpisode();
        metadata.id = channel.getId();
        metadata.title = channel.getTitle();
        metadata.subtitle = current != null ? current.getTitle() : null;
        metadata.description = channel.getDescription();
        metadata.thumbnailUrl = channel.getThumb();
        // The channel id serves as both the metadata id and the content id.
        metadata.contentId = channel.getId();
        metadata.live = true;
        metadata.localAuthorize = channel.isResolveLocally();
        metadata.movieUrls = response.getUrl();
        metadata.customData = response.getCustomData();
        metadata.cookie = response.getCookie();
        metadata.drmInfo = response.getDrmInfo();
        metadata.vmapUrl = response.getVmapUrl();
        return metadata;
    }

    /** The options for a recording (delete, keep, its series). */
    public static void showRecordingOptions(Context context, Recording recording, ActionDoneListener done) {
        // Uses the recording's own episode and channel id, so the caller only needs the recording.
        showOptions(context, recording.getEpisode(), recording, recording.getChannelId(), done);
    }

    /**
     * The options for an episode on channelId, recorded or not (the TV player's record button,
     * which passes true for fromPlayer; the options are the same either way).
     */
    public static void showEpisodeOptions(Context context, Episode episode, Recording recording, String channelId, boolean fromPlayer) {
        // No done listener is passed, so nothing is called back after an action taken from here.
        showOptions(context, episode, recording, channelId, null);
    }

    /** The record-series dialog: see DvrDialogs.showRecordSeriesDialog. */
    public static void showRecordSeriesDialog(Context context, Episode episode, SeriesRecording series, String channelId,
                         ActionDoneListener done) {
        DvrDialogs.showRecordSeriesDialog(context, episode, series, channelId, done);
    }

    /** Recording needs a DVR plan. */
    public static void showDvrPlanRequired(Context context) {
        DvrDialogs.showDvrPlanRequired(context);
    }

    /**
     * A list of what can be done: record the episode, or delete and keep the recording; record
     * the series, or edit and stop the series recording the recording belongs to.
     * RecordingOptionsListener matches the entries by their text.
     */
    private static void showOptions(Context context, Episode episode, Recording recording, String channelId,
                                    ActionDoneListener done) {
        List<String> options = new ArrayList<>();
        // With no recording the dialog offers to record. With one it offers delete and a keep
        // toggle whose text is the opposite of the current keep flag.
        if (recording == null) {
            options.add(context.getString(R.string.record_episode));
        } else {
            options.add(context.getString(R.string.delete_recording));
            options.add(context.getString(recording.isKeep() ? R.string.dont_keep : R.string.keep));
        }
        // The series is looked up only through the recording's series id, so an episode without a
        // recording always shows Record series. Example: a kept recording in a recorded series
        // gives four entries: delete recording, don't keep, edit series recording, delete series
        // recording.
        SeriesRecording series = recording != null && recording.getSeriesId() != null
                ? TvDataStore.getSeriesRecording(recording.getSeriesId()) : null;
        if (series == null) {
            options.add(context.getString(R.string.record_series));
        } else {
            options.add(context.getString(R.string.edit_series_recording));
            options.add(context.getString(R.string.delete_series_recording));
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(episode != null ? episode.getTitle() : null)
                .setView(list)
                .create();
        // Set after create so the listener can be handed the dialog itself, along with the option
        // texts in the order shown.
        list.setOnItemClickListener(new RecordingOptionsListener(options, context, channelId, episode, done,
                recording, dialog));
        dialog.show();
    }
}
