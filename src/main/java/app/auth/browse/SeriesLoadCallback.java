/*
 * Applies the result of a series-recordings fetch to SeriesRecordingsBrowserFragment. Success
 * replaces the adapter's list, hides the progress indicator, shows the empty view for a null or
 * empty list and stops the refresh spinner. Unlike the recordings callback, it does not update any
 * quota bar.
 */
package app.auth.browse;

import android.view.View;
import android.widget.Toast;

import app.analytics.ThreadedResultListener;
import ui.util.ToastHelper;

import com.obtera.milefen.common.model.SeriesRecording;
import com.milefen.android.mobile.browser.SeriesRecordingsBrowserFragment;

import java.util.List;

public class SeriesLoadCallback extends ThreadedResultListener<List<SeriesRecording>> {

    public final SeriesRecordingsBrowserFragment fragment;

    public SeriesLoadCallback(SeriesRecordingsBrowserFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleResult(List<SeriesRecording> seriesRecordings) {
        fragment.adapter.items = seriesRecordings;
        fragment.adapter.notifyDataSetChanged();
        fragment.progressIndicator.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(seriesRecordings == null || seriesRecordings.isEmpty() ?
                View.VISIBLE : View.GONE);
        fragment.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * On failure the progress indicator and refresh spinner stop, and the error is shown.
     */
    @Override
    public void handleFailure(String error) {
        fragment.progressIndicator.setVisibility(View.GONE);
        fragment.swipeRefreshLayout.setRefreshing(false);
        if (fragment.getActivity() != null) {
            // The server's error text is shown as is, unlike the fixed message of the recordings
            // loader.
            ToastHelper.show(fragment.getActivity(), error, Toast.LENGTH_LONG);
        }
    }
}
