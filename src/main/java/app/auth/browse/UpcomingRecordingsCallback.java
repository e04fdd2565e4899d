/*
 * Fills UpcomingRecordingsBrowserFragment's list with the recordings loaded from the server and
 * ends its loading state. It writes straight into the fragment's adapter, progress indicator,
 * empty view and refresh spinner.
 */
package app.auth.browse;

import android.view.View;
import android.widget.Toast;

import com.obtera.milefen.common.model.Recording;
import com.milefen.android.mobile.browser.UpcomingRecordingsBrowserFragment;

import ui.util.ToastHelper;

import java.util.List;

public class UpcomingRecordingsCallback extends app.analytics.ThreadedResultListener<List<Recording>> {
    public final UpcomingRecordingsBrowserFragment fragment;

    public UpcomingRecordingsCallback(UpcomingRecordingsBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleResult(List<Recording> recordings) {
        // The list replaces the adapter's items as given. A null list counts as empty below, so
        // the empty view shows.
        fragment.adapter.items = recordings;
        fragment.adapter.notifyDataSetChanged();
        fragment.progressIndicator.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(recordings == null || recordings.isEmpty() ? View.VISIBLE : View.GONE);
        fragment.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A failure ends the loading state and shows the error.
     */
    @Override
    public void handleFailure(String message) {
        fragment.progressIndicator.setVisibility(View.GONE);
        fragment.swipeRefreshLayout.setRefreshing(false);
        if (fragment.getActivity() != null) {
            ToastHelper.show(fragment.getActivity(), message, Toast.LENGTH_LONG);
        }
    }
}
