/*
 * Handles the popup menu of one upcoming recording row in UpcomingRecordingsBrowserFragment.
 * Choosing dont_record asks ServerApi to delete the recording by its id. On success the recording
 * is removed from the fragment's adapter and a toast names its episode. On failure the server
 * message is toasted. Every menu click returns true, which marks it as handled.
 */
package app.auth.browse;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;
import com.milefen.android.mobile.browser.UpcomingRecordingsBrowserFragment;

import app.analytics.ThreadedResultListener;

public class CancelRecordingMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final Recording recording;
    public final UpcomingRecordingsBrowserFragment fragment;
    public final int position;

    public CancelRecordingMenuListener(UpcomingRecordingsBrowserFragment fragment, Recording recording, int position) {
        this.fragment = fragment;
        this.recording = recording;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.dont_record:
                // The callbacks hold the fragment and the recording, so they can run after the
                // menu has closed. Each one checks getActivity before toasting, because the
                // fragment may be detached by then.
                app.analytics.ServerApi.deleteRecording(recording.getId(), new ThreadedResultListener<Void>() {
                    @Override
                    public void handleFailure(String message) {
                        if (fragment.getActivity() != null) {
                            Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleResult(Void result) {
                        // The answer can come after the user left the screen; no toast then.
                        if (fragment.getActivity() != null) {
                            Toast.makeText(fragment.getActivity(), "No longer recording: " + recording.getEpisode().getTitle(), Toast.LENGTH_SHORT).show();
                        }
                        // The row is found again, since an earlier removal or a refresh may have
                        // moved it from the position captured when the menu opened.
                        int index = fragment.adapter.items.indexOf(recording);
                        // indexOf returns -1 when the recording is no longer in the list, and then
                        // nothing is removed.
                        if (index >= 0) {
                            fragment.adapter.removeAt(index);
                        }
                    }
                });
            default:
                break;
        }
        return true;
    }
}
