/*
 * Lists upcoming recordings in a vertical RecyclerView with pull-to-refresh. Loads go through
 * refreshRecordings: getRecordings("upcoming") on ServerApi.service is enqueued, and its response
 * passes through ApiResponseCallback into an UpcomingRecordingsCallback holding the fragment.
 * onResume repeats the same request inline, and a swipe refresh calls refreshRecordings. A tapped
 * item opens the recording options dialog directly inside LeanbackGenericListActivity and shows a
 * popup menu with a cancel listener in any other activity.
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
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;
import com.milefen.android.androidtv.LeanbackGenericListActivity;

import androidx.appcompat.widget.PopupMenu;

import app.analytics.ServerApi;
import app.analytics.ApiResponseCallback;
import app.auth.browse.BrowseRowAdapter;
import app.auth.browse.CancelRecordingMenuListener;
import app.auth.browse.RecordingAdapter;
import app.auth.browse.RefreshListener;
import app.auth.browse.UpcomingRecordingsCallback;

public class UpcomingRecordingsBrowserFragment extends Fragment implements BrowseRowAdapter.ItemClickListener {
    public RecyclerView recyclerView;
    public BrowseRowAdapter adapter;
    public View emptyView;
    public View progressIndicator;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Static, taking the fragment as an argument; onRefresh passes the enclosing instance.
     */
    public static void refreshRecordings(UpcomingRecordingsBrowserFragment fragment) {
        UpcomingRecordingsCallback callback = new UpcomingRecordingsCallback(fragment);
        // The "upcoming" argument selects the kind of recording list requested, and enqueue makes
        // the call asynchronous, so this returns before any data arrives.
        ServerApi.service.getRecordings("upcoming").enqueue(new ApiResponseCallback(callback));
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        // Items handed to this listener must be Recording objects, or the cast throws
        // ClassCastException.
        Recording recording = (Recording) item;
        if (getActivity() instanceof LeanbackGenericListActivity) {
            openRecording(recording);
        } else {
            PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.getMenuInflater().inflate(R.menu.upcoming_recording_menu_options, popupMenu.getMenu());
            // The menu listener gets the fragment, the recording and its position in the list.
            popupMenu.setOnMenuItemClickListener(new CancelRecordingMenuListener(this, recording, position));
            popupMenu.show();
        }
    }

    public final void openRecording(Recording recording) {
        // RefreshListener holds this fragment and is passed to the dialog with the recording.
        MediaDialogs.showRecordingOptions(getActivity(), recording, new RefreshListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the list, empty_view, progress_indicator and
        // swipeRefreshLayout ids that onViewCreated looks up.
        return inflater.inflate(R.layout.video_browser_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        UpcomingRecordingsCallback callback = new UpcomingRecordingsCallback(this);
        // The same request as refreshRecordings, issued on each resume so the list is reloaded
        // whenever the fragment returns to the foreground.
        ServerApi.service.getRecordings("upcoming").enqueue(new ApiResponseCallback(callback));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = getView().findViewById(R.id.list);
        emptyView = getView().findViewById(R.id.empty_view);
        progressIndicator = getView().findViewById(R.id.progress_indicator);
        swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRecordings(UpcomingRecordingsBrowserFragment.this);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecordingAdapter recordingAdapter = new RecordingAdapter(this, this);
        // The adapter field and the RecyclerView share one instance, so work on the field reaches
        // the displayed list.
        adapter = recordingAdapter;
        recyclerView.setAdapter(recordingAdapter);
    }
}
