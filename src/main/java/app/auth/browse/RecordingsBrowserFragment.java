/*
 * Shows the current recordings in a vertical list and plays one when a row is tapped. View setup
 * wires a RecordingAdapter, a pull-to-refresh action and an initial load. Both the refresh and the
 * initial load fetch the current recordings and hand them to RecordingsLoadCallback to fill the
 * adapter. A tap requests playback data, and PlaybackStartCallback opens the player with metadata
 * from createPlaybackMedia. The delete and load callbacks share updateQuotaProgress to redraw the
 * parent's quota bar from recorded items.
 */
package app.auth.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.Analytics;
import app.analytics.ApiResponseCallback;
import app.analytics.ServerApi;
import app.media.metadata.MediaMetadata;
import json.mapper.ObjectMapperProvider;

import com.obtera.milefen.common.model.CustomData;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.PlaybackResponse;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.User;
import com.milefen.android.R;

import java.io.IOException;
import java.util.List;

public class RecordingsBrowserFragment extends Fragment implements BrowseRowAdapter.ItemClickListener {

    public static final int INITIAL_POSITION = 0;

    /**
     * Created in onViewCreated; the load, playback and menu callbacks all read or change it
     * through this field.
     */
    public BrowseRowAdapter adapter;
    public RecyclerView recyclerView;
    public View emptyView;
    public View progressIndicator;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Used to update the parent {@link RecordingsFragment} with quota information to show in the
     * Quota progress bar section.
     * <p>
     * Only execute this logic if the parent is a recording parent.
     */
    public static void updateQuotaProgress(RecordingsBrowserFragment recordingsBrowserFragment,
                                           List<Recording> recordings) {
        Fragment parent = recordingsBrowserFragment.getParentFragment();
        if (parent instanceof RecordingsFragment) {
            if (recordings == null) {
                return;
            }
            // Only recordings whose status is RECORDED add their duration to the used total.
            int totalSeconds = 0;
            for (Recording recording : recordings) {
                if (recording.getStatus() == Recording.Status.RECORDED) {
                    totalSeconds += recording.getActualDurationSeconds();
                }
            }

            RecordingsFragment recordingsFragment = (RecordingsFragment) recordingsBrowserFragment.getParentFragment();
            // A late reply can find the parent detached or without an activity, and the drawables
            // below need the activity.
            if (recordingsFragment.isDetached() || recordingsFragment.getActivity() == null) {
                return;
            }
            if (recordingsFragment.user == null) {
                return;
            }
            long quotaSeconds = recordingsFragment.user.getRecordingQuotaSeconds();
            // Example: 5400 s used of a 36000 s quota gives 540000 / 36000 = 15 percent. A zero
            // quota makes the float division infinite, which casts to Integer.MAX_VALUE, or NaN
            // when nothing is used, which casts to 0.
            int percentage = (int) ((totalSeconds * 100f) / quotaSeconds);
            // At 100 percent or more the bar switches to the full drawable. The full-DVR text
            // appears only for users who have used the trial and have a DVR plan.
            if (percentage >= 100) {
                recordingsFragment.progressBar.setProgressDrawable(recordingsFragment.getActivity().
                        getDrawable(R.drawable.progress_drawable_full));
                if (recordingsFragment.user != null && recordingsFragment.user.isTrialUsed() &&
                        recordingsFragment.user.isHasDvrPlan()) {
                    recordingsFragment.fullDvrText.setVisibility(View.VISIBLE);
                }
            } else {
                recordingsFragment.progressBar.setProgressDrawable(recordingsFragment.getActivity().
                        getDrawable(R.drawable.progress_drawable));
            }
            // Users who have not used the trial get the free-trial upgrade text; otherwise the
            // text is left as it was.
            if (recordingsFragment.user == null || !recordingsFragment.user.isTrialUsed()) {
                recordingsFragment.upgradeText.setText(R.string.click_to_upgrade_free_trial);
            }
            recordingsFragment.progressBar.setProgress(percentage);
            // Both hour values truncate: the example above shows "Used 1 of 10hr".
            int usedHr = totalSeconds / 60 / 60;
            int quotaHr = (int) quotaSeconds / 60 / 60;
            recordingsFragment.usedText.setText(String.format("Used %d of %dhr", usedHr, quotaHr));
        }
    }

    /**
     * Builds player metadata for a recording. By default it points at the recording stream URL,
     * with serialized custom data. A non-null response replaces the URL and custom data and adds
     * its cookie and DRM info, so the defaults remain only when response is null.
     */
    public static MediaMetadata createPlaybackMedia(Recording recording, PlaybackResponse response) {
        MediaMetadata metadata = new MediaMetadata();
        String streamUrl = "https://api.tvservice.example/recordingStream?recordingId=" + recording.getId();
        try {
            CustomData customData = new CustomData();
            customData.setAllowsCORS(true);
            customData.setUrl(streamUrl);
            customData.setIdentity(Analytics.userId);
            customData.setChannelId(recording.getId());
            customData.setStreamType("RECORDING");
            // If serialization throws, customData stays unset and the rest of the metadata is
            // still filled.
            metadata.customData = ObjectMapperProvider.getMapper().writeValueAsString(customData);
        } catch (IOException e) {
            //No operation
        }

        metadata.id = recording.getId();
        metadata.movieUrls = streamUrl;
        metadata.description = recording.getEpisode().getDescription();
        metadata.title = recording.getEpisode().getTitle();
        metadata.subtitle = recording.getEpisode().getEpisodeTitle();
        metadata.thumbnailUrl = recording.getEpisode().getPrimaryImageUrl();
        metadata.duration = (int) recording.getActualDurationSeconds();
        metadata.live = false;
        metadata.contentId = recording.getChannelId();
        // The watched position is always copied here; PlaybackStartCallback separately decides
        // whether to add a startPosition extra.
        metadata.startTime = recording.getWatchedPosition();
        metadata.startTimestamp = Episode.getStartTimestamp(recording.getEpisode());
        metadata.contentKind = 0;

        if (response != null) {
            metadata.movieUrls = response.getUrl();
            metadata.customData = response.getCustomData();
            metadata.cookie = response.getCookie();
            metadata.drmInfo = response.getDrmInfo();
        }
        return metadata;
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        // Row taps start playback; the cast requires the adapter to pass Recording items.
        playRecording((Recording) item, position);
    }

    public void playRecording(Recording recording, int position) {
        ServerApi.fetchRecordingPlayback(recording.getId(),
                new PlaybackStartCallback(this, position, recording));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_browser_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row when the screen returns. The adapter is already set, since
        // onViewCreated runs before onResume.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = getView().findViewById(R.id.list);
        emptyView = getView().findViewById(R.id.empty_view);
        progressIndicator = getView().findViewById(R.id.progress_indicator);
        swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh sends the same request as the initial load, and RecordingsLoadCallback
        // stops the spinner on success or failure.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RecordingsLoadCallback callback = new RecordingsLoadCallback(RecordingsBrowserFragment.this);
                ServerApi.service.getRecordings("current").enqueue(new ApiResponseCallback<List<Recording>>(callback));
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The fragment itself is passed alongside a RecordingMenuListener, so the adapter holds
        // both the play handler and the menu handler.
        adapter = new RecordingAdapter(this, new RecordingMenuListener(this));
        recyclerView.setAdapter(adapter);

        RecordingsLoadCallback callback = new RecordingsLoadCallback(this);
        // The initial load is sent once per view creation, and only the callback hides the
        // progress indicator.
        ServerApi.service.getRecordings("current").enqueue(new ApiResponseCallback<List<Recording>>(callback));
    }
}
