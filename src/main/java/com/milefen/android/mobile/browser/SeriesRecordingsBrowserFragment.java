/*
 * Lists series recordings in a vertical RecyclerView with pull-to-refresh. onViewCreated looks up
 * the list, empty view, progress indicator and refresh layout, then installs a
 * SeriesRecordingAdapter built with this fragment. onResume and each swipe refresh start a
 * SeriesRecordingsFetchTask on a new thread, with a SeriesLoadCallback that holds this fragment. A
 * tapped item opens the series dialog directly inside LeanbackGenericListActivity and shows a
 * popup menu in any other activity. The nested JsonEpisode turns an episode into a JSON string.
 */
package com.milefen.android.mobile.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.login.MediaDialogs;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.SeriesRecording;
import com.milefen.android.R;
import com.milefen.android.androidtv.LeanbackGenericListActivity;
import com.milefen.android.model.ParcelableEpisode;

import json.mapper.ObjectMapperProvider;
import app.analytics.SeriesRecordingsFetchTask;
import app.auth.browse.BrowseRowAdapter;
import app.auth.browse.SeriesLoadCallback;
import app.auth.browse.SeriesMenuItemListener;
import app.auth.browse.SeriesRecordingAdapter;
import app.auth.browse.SeriesRefreshListener;

import androidx.appcompat.widget.PopupMenu;

import java.io.IOException;

public class SeriesRecordingsBrowserFragment extends Fragment implements BrowseRowAdapter.ItemClickListener {
    /**
     * The view fields are public and set in onViewCreated, before onResume first starts a load.
     */
    public RecyclerView recyclerView;
    public BrowseRowAdapter adapter;
    public View emptyView;
    public View progressIndicator;
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onItemClick(View view, Object item, int position) {
        // Items handed to this listener must be SeriesRecording objects, or the cast throws
        // ClassCastException.
        SeriesRecording recording = (SeriesRecording) item;
        // Inside the Leanback activity the dialog opens at once; elsewhere a popup menu offers the
        // options, and its listener gets the item's position as well as the recording.
        if (getActivity() instanceof LeanbackGenericListActivity) {
            openRecording(recording);
        } else {
            PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.getMenuInflater().inflate(R.menu.series_recording_menu_options, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new SeriesMenuItemListener(this, recording, position));
            popupMenu.show();
        }
    }

    /**
     * Wraps an Episode in ParcelableEpisode and adds JSON output through the shared Jackson
     * mapper.
     */
    public static final class JsonEpisode extends ParcelableEpisode {

        public JsonEpisode(Episode episode) {
            super(episode);
        }

        @JsonIgnore
        public String toJson() {
            // If serialisation fails, the stack trace is printed and null is returned, so callers
            // must allow for null.
            try {
                return ObjectMapperProvider.getMapper().writeValueAsString(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public final void openRecording(SeriesRecording recording) {
        // The dialog gets the recording and its channel id; SeriesRefreshListener holds this
        // fragment.
        MediaDialogs.showRecordSeriesDialog(getActivity(), null, recording, recording.getChannelId(), new SeriesRefreshListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.series_recordings_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, including on return from another screen, so the
        // list does not go stale.
        SeriesLoadCallback callback = new SeriesLoadCallback(this);
        SeriesRecordingsFetchTask recordingsFetchTask = new SeriesRecordingsFetchTask(callback);
        // The fetch runs on its own thread instead of the main thread; results go through the
        // callback.
        new Thread(recordingsFetchTask).start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = getView().findViewById(R.id.list);
        emptyView = getView().findViewById(R.id.empty_view);
        progressIndicator = getView().findViewById(R.id.progress_indicator);
        swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);

        // A pull-to-refresh starts the same fetch as onResume.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SeriesLoadCallback callback = new SeriesLoadCallback(SeriesRecordingsBrowserFragment.this);
                SeriesRecordingsFetchTask recordingsFetchTask = new SeriesRecordingsFetchTask(callback);
                new Thread(recordingsFetchTask).start();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SeriesRecordingAdapter recordingAdapter = new SeriesRecordingAdapter(this);
        // The adapter field and the RecyclerView share one instance, so work on the field reaches
        // the displayed list.
        adapter = recordingAdapter;
        recyclerView.setAdapter(recordingAdapter);
    }
}
