/*
 * Applies the result of a current-recordings request to RecordingsBrowserFragment. On success it
 * swaps the adapter's list, hides the progress indicator, shows the empty view for a null or empty
 * list, stops the refresh spinner and updates the quota bar. On failure it stops both indicators
 * and shows a fixed error toast.
 */
package app.auth.browse;

import android.view.View;
import android.widget.Toast;

import app.analytics.ThreadedResultListener;
import ui.util.ToastHelper;

import com.obtera.milefen.common.model.Recording;

import java.util.List;

public class RecordingsLoadCallback extends ThreadedResultListener<List<Recording>> {

    public final RecordingsBrowserFragment fragment;

    public RecordingsLoadCallback(RecordingsBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleResult(List<Recording> recordings) {
        // The list is replaced, not merged, so rows from the previous load disappear.
        fragment.adapter.items = recordings;
        fragment.adapter.notifyDataSetChanged();
        fragment.progressIndicator.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(recordings == null || recordings.isEmpty() ?
                View.VISIBLE : View.GONE);
        fragment.swipeRefreshLayout.setRefreshing(false);
        RecordingsBrowserFragment.updateQuotaProgress(fragment, recordings);
    }

    @Override
    public void handleFailure(String error) {
        // On failure the progress indicator and refresh spinner stop, and the error is shown.
        fragment.progressIndicator.setVisibility(View.GONE);
        fragment.swipeRefreshLayout.setRefreshing(false);
        if (fragment.getActivity() != null) {
            ToastHelper.show(fragment.getActivity(), "Error loading recordings", Toast.LENGTH_LONG);
        }
    }
}
