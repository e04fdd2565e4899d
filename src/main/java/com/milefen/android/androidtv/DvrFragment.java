/*
 * Shows the user's DVR recordings as a Leanback browse screen, with one row for each series and
 * episode-title pair, plus a capacity bar in the title view. onResume registers a data-store
 * listener and requests a recordings sync, and each change notification is posted to the handler
 * and runs refreshRecordings. refreshRecordings compares the store's recordings with the list it
 * last drew. When recordings were only removed, it takes them out of their rows; otherwise it
 * rebuilds every row. Both paths call updateUsage, which turns the counted seconds into a
 * percentage of the user's quota for the progress bar and its labels. onPause unregisters the
 * listener.
 */
package com.milefen.android.androidtv;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.User;
import com.milefen.android.R;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;

import app.analytics.ServerApi;
import app.guide.TvDataStore;
import app.login.PlaybackCallback;
import app.login.RecordingPresenter;
import ui.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DvrFragment extends BrowseFragment {
    public ArrayObjectAdapter recordingsAdapter;
    public ProgressBar capacityProgressBar;
    public TextView capacityUsedTextView;
    public TextView percentageUsedTextView;
    public TextView upgradeTextView;

    /**
     * Maps each series and episode-title key to the adapter of its row; LinkedHashMap keeps the
     * keys in the same order their ListRows were added to recordingsAdapter.
     */
    public Map<SeriesEpisodeKey, ArrayObjectAdapter> seriesRows = new LinkedHashMap<>();
    /**
     * The list last drawn; while it is null, the removal shortcut is skipped and the rows are
     * fully rebuilt.
     */
    public Collection<Recording> currentRecordings = null;
    /**
     * Seconds counted in the last updateUsage call; the removal path subtracts deleted recordings
     * from this base.
     */
    public Integer usedSeconds = null;
    /**
     * Set at the end of onCreateView, because refreshRecordings and updateUsage use the capacity
     * views found there.
     */
    public boolean viewCreated = false;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outer adapter: holds one ListRow for each SeriesEpisodeKey; each row has its own adapter
        // of recordings.
        recordingsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(recordingsAdapter);
        setOnItemViewClickedListener(new RecordingClickListener());

    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The capacity widgets are looked up inside the browse title view, so the title layout in
        // use must contain capacity_used_layout and its four children.
        View capacityLayout = getTitleView().findViewById(R.id.capacity_used_layout);
        capacityProgressBar = capacityLayout.findViewById(R.id.capacity_used_progressbar);
        capacityUsedTextView = capacityLayout.findViewById(R.id.capacity_used_textview);
        percentageUsedTextView = capacityLayout.findViewById(R.id.percentage_used_textview);
        upgradeTextView = capacityLayout.findViewById(R.id.upgrade_textview);
        setTitle(getString(R.string.dvr));
        viewCreated = true;
        return view;
    }

    public static final int INITIAL_COUNT = 0;
    public final Handler handler = new Handler();
    /**
     * The store calls onChanged, and the refresh is posted through the handler so it runs on the
     * thread whose looper the handler was created with.
     */
    public TvDataStore.DataListener recordingsListener =
            new TvDataStore.DataListener() {
                @Override public void onChanged() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshRecordings();
                            // Evaluated after every notification, including one where
                            // refreshRecordings returned early because nothing changed, so an
                            // empty store shows the toast each time.
                            if (seriesRows.size() == 0) {
                                ToastHelper.show(getActivity(), getString(R.string.no_recordings_found), Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
            };

    /**
     * Redraws the rows from TvDataStore.recordingsByKey. It returns before drawing until the view
     * exists. Removal-only changes take the incremental path; any added recording, or a removal
     * that empties a row, triggers the full rebuild.
     */
    public final void refreshRecordings(){
        if (!viewCreated || recordingsAdapter == null) {
            return;
        }
        // A snapshot in the store map's iteration order; later store changes do not alter this
        // list.
        List<Recording> recordings = new ArrayList<>(TvDataStore.recordingsByKey.values());
        boolean refreshDataset = true;

        // List equality is element by element in order. A change of order alone reaches the
        // removal path below with nothing deleted, so nothing is redrawn.
        if (Objects.equals(recordings, currentRecordings)) {
            return;
        }

        // If recordings were only removed, update the existing rows instead of rebuilding them
        if (currentRecordings != null) {
            List<Recording> newRecordings = new ArrayList<>(recordings);
            // After this, the list holds only recordings not drawn before; removeAll matches them
            // with Recording.equals.
            newRecordings.removeAll(currentRecordings);
            if (newRecordings.isEmpty()) {
                refreshDataset = false;
                List<Recording> deletedRecordings = new ArrayList<>(currentRecordings);
                deletedRecordings.removeAll(recordings);
                // Never null here: currentRecordings is set by a rebuild or by this path, and each
                // calls updateUsage first.
                int newUsedSeconds = usedSeconds;
                for (Recording deletedRecording : deletedRecordings) {
                    SeriesEpisodeKey key = new SeriesEpisodeKey(deletedRecording.getSeriesId(), deletedRecording.getEpisode().getTitle());
                    ArrayObjectAdapter seriesRow = seriesRows.get(key);
                    // A deleted recording with no row was never drawn, for example one whose
                    // status was neither RECORDED nor RECORDING, so there is nothing to remove.
                    if(seriesRow == null) {
                        continue;
                    }
                    // Only recorded and in-progress recordings were counted, so only theirs are
                    // subtracted.
                    if (deletedRecording.getStatus() != Recording.Status.RECORDED
                            && deletedRecording.getStatus() != Recording.Status.RECORDING) {
                        continue;
                    }
                    newUsedSeconds -= deletedRecording.getActualDurationSeconds();
                    seriesRow.remove(deletedRecording);
                    // An emptied row cannot stay as a bare header, so the loop stops and the full
                    // rebuild below runs. The rebuild recounts usage from zero, so the partial
                    // subtraction is discarded.
                    if(seriesRow.size() == 0) {
                        refreshDataset = true;
                        break;
                    }
                }
                if(!refreshDataset) {
                    updateUsage(newUsedSeconds);
                    // What is shown now, so the deleted recordings are not taken off again.
                    currentRecordings.removeAll(deletedRecordings);
                }
            }
        }
        if(refreshDataset){
            recordingsAdapter.clear();
            seriesRows.clear();
            // Recounted from zero: only RECORDED and RECORDING entries add their actual duration.
            int newUsedSeconds = 0;
            for (Recording recording : recordings) {
                // Example: A is RECORDED for 1800 s and B is RECORDING for 600 s, both series s1
                // with episode title Pilot; C has any other status. This gives one row headed
                // Pilot holding A and B, and usage of 2400 s; C is not shown.
                if (recording.getStatus() == Recording.Status.RECORDED ||
                    recording.getStatus() == Recording.Status.RECORDING) {
                    newUsedSeconds += recording.getActualDurationSeconds();
                    SeriesEpisodeKey key = new SeriesEpisodeKey(recording.getSeriesId(), recording.getEpisode().getTitle());
                    ArrayObjectAdapter seriesRow = seriesRows.get(key);
                    if(seriesRow == null) {
                        RecordingPresenter cardPresenter = new RecordingPresenter();
                        seriesRow = new ArrayObjectAdapter(cardPresenter);
                        // The header shows only the episode title, so two series whose episodes
                        // share a title get separate rows with the same header.
                        HeaderItem seriesHeaderItem = new HeaderItem(key.title);
                        ListRow listRow = new ListRow(seriesHeaderItem, seriesRow);
                        recordingsAdapter.add(listRow);
                        seriesRows.put(key, seriesRow);
                    }
                    seriesRow.add(recording);
                }
            }
            updateUsage(newUsedSeconds);
            // This keeps the list built above, and the removal path later shrinks this same object
            // with removeAll.
            currentRecordings = recordings;
            recordingsAdapter.notifyArrayItemRangeChanged(0, recordingsAdapter.size());
        }
    }

    /**
     * Stores the count before checking the user, so the removal path has a base even when no user
     * is signed in. Example: quota 36000 s and used 9000 s give 9000 * 100 / 36000 = 25, so the
     * bar reads 25 and the labels read Used 2 of 10hr and 25%. At 100 percent or more, the full
     * drawable and the upgrade text are shown.
     */
    public void updateUsage(int usedSeconds) {
        this.usedSeconds = usedSeconds;
        User user = ServerApi.currentUser;
        if(user == null) {
            return;
        }
        long quotaSeconds = user.getRecordingQuotaSeconds();
        // Float division: a zero quota with any used seconds gives infinity, which the int cast
        // turns into Integer.MAX_VALUE and the full state; zero over zero gives NaN, which casts
        // to 0.
        int usedPercentage = (int) (usedSeconds * 100.0F / quotaSeconds);
        if (usedPercentage >= 100) {
            capacityProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_full));
            upgradeTextView.setVisibility(View.VISIBLE);
        } else {
            capacityProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
            upgradeTextView.setVisibility(View.GONE);
        }
        capacityProgressBar.setProgress(usedPercentage);
        // Integer division truncates to whole hours, so 5400 s shows as 1. The cast binds to
        // quotaSeconds before the divisions.
        capacityUsedTextView.setText(String.format("Used %d of %dhr", usedSeconds / 60 / 60, (int) quotaSeconds / 60 / 60));
        percentageUsedTextView.setText(usedPercentage+"%");
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, store changes trigger no refresh; onResume registers the listener again
        // and redraws.
        TvDataStore.removeListener(TvDataStore.DataType.RECORDINGS, recordingsListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order: listen for the results of the sync (the fetch thread may finish at once), request
        // the sync, then draw from the data already in the store.
        TvDataStore.addListener(TvDataStore.DataType.RECORDINGS, recordingsListener);
        TvDataStore.sync(TvDataStore.DataType.RECORDINGS, true);
        // Draws whatever the store already holds, before the requested sync reports back through
        // the listener.
        refreshRecordings();
        getActivity().getDrawable(R.drawable.logo);
    }

    /**
     * Ignores clicks on anything that is not a Recording. For a recording, it asks ServerApi for
     * its playback with a PlaybackCallback bound to the activity; the cast requires the host to be
     * an AndroidTVActivity.
     */
    public final class RecordingClickListener implements OnItemViewClickedListener {
        @Override public void onItemClicked(
                Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Recording) {
                Recording recording = (Recording)item;
                AndroidTVActivity activity = (AndroidTVActivity) getActivity();
                ServerApi.fetchRecordingPlayback(recording.getId(), new PlaybackCallback(activity, recording));
            }

        }
    }

    /**
     * Row key for the DVR screen. Equality compares seriesId and title with null-safe checks, so
     * two null ids, or two null titles, match. Objects of different runtime classes never match.
     */
    public class SeriesEpisodeKey{

        public String seriesId;
        public String title;

        public SeriesEpisodeKey(String seriesId, String title) {
            this.seriesId = seriesId;
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SeriesEpisodeKey that = (SeriesEpisodeKey) o;

            if (seriesId != null ? !seriesId.equals(that.seriesId) : that.seriesId != null) {
                return false;
            }
            return title != null ? title.equals(that.title) : that.title == null;

        }

        @Override
        public int hashCode() {
            // Matches equals: each null field contributes 0, and the 31 multiplier combines the
            // two field hashes.
            int result = seriesId != null ? seriesId.hashCode() : 0;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            return result;
        }
    }
}
