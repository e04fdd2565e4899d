/*
 * Acts on the popup menu choice for one recording row. Delete asks the server to remove the
 * recording, then logs it, shows a toast, drops its row from the adapter and refreshes the
 * parent's quota bar. Keep forever sends the inverted keep flag, then logs it, confirms with a
 * toast, stores the new flag on the recording object and redraws the row. A failure of either
 * request only shows the error text, and toasts are skipped once the fragment has no activity.
 */
package app.auth.browse;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import app.analytics.Analytics;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;

import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;

public class RecordingMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final Recording recording;
    public final RecordingMenuListener menuListener;
    /**
     * Row index captured when the menu opened; only the keep path uses it, to redraw the row.
     */
    public final int position;

    public RecordingMenuItemListener(RecordingMenuListener menuListener, Recording recording, int position) {
        this.recording = recording;
        this.menuListener = menuListener;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                ServerApi.deleteRecording(recording.getId(), new ThreadedResultListener() {

                    @Override
                    public void handleResult(Object result) {
                        Analytics.logRecordingDeleted(recording.getId(), recording.getChannelId(),
                                recording.getEpisode().getTitle(), recording.getEpisode().getEpisodeTitle());
                        // The answer can come after the user left the screen; no toast then.
                        if (menuListener.fragment.getActivity() != null) {
                            Toast.makeText(menuListener.fragment.getActivity(), "Deleted: " +
                                    recording.getEpisode().getTitle(), Toast.LENGTH_SHORT).show();
                        }
                        // The row is found again, since an earlier removal or a refresh may have
                        // moved it from the position captured when the menu opened.
                        int index = menuListener.fragment.adapter.items.indexOf(recording);
                        if (index >= 0) {
                            menuListener.fragment.adapter.removeAt(index);
                        }
                        // The quota is recomputed from the remaining items, so the deleted
                        // recording's seconds no longer count toward the used total.
                        RecordingsBrowserFragment.updateQuotaProgress(menuListener.fragment,
                                menuListener.fragment.adapter.items);
                    }

                    @Override
                    public void handleFailure(String error) {
                        if (menuListener.fragment.getActivity() != null) {
                            Toast.makeText(menuListener.fragment.getActivity(), error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return true;
            case R.id.keep_forever:
                // The new value is the opposite of the current flag, captured once so that the
                // request, the log and the stored flag agree.
                final boolean keep = !recording.isKeep();
                ServerApi.setKeepRecording(recording.getId(), keep, new ThreadedResultListener() {
                    @Override
                    public void handleFailure(String error) {
                        if (menuListener.fragment.getActivity() != null) {
                            Toast.makeText(menuListener.fragment.getActivity(), error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleResult(Object result) {
                        Analytics.logKeepRecording(recording.getId(), recording.getChannelId(),
                                recording.getEpisode().getTitle(), recording.getEpisode().getEpisodeTitle(),
                                keep);

                        if (menuListener.fragment.getActivity() != null) {
                            Toast.makeText(menuListener.fragment.getActivity(), menuListener.fragment.getString(keep ?
                                            R.string.keep_confirm : R.string.dont_keep_confirm,
                                    recording.getEpisode().getTitle()), Toast.LENGTH_SHORT).show();
                        }
                        // The flag is stored on the recording only after the server accepts it,
                        // and RecordingMenuListener reads it to title the next menu.
                        recording.setKeep(keep);
                        // This redraws the captured position rather than a looked-up index, so it
                        // relies on the row not having moved since the menu opened.
                        menuListener.fragment.adapter.notifyItemRangeChanged(position, 1);
                    }
                });

        }
        // Every item, including ids matched by no case, reports the click as handled.
        return true;
    }
}
