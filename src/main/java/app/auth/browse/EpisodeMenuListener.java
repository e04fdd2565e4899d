/*
 * Acts on the recording menu of one episode in EpisodeBrowserFragment, using the fragment's
 * channel id. Recording the series hands off to a dialog. Recording this episode asks ServerApi to
 * schedule it. On success the recording is added to TvDataStore, logged and its title toasted; on
 * failure the message is logged and toasted.
 */
package app.auth.browse;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;

import app.analytics.Analytics;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;

public class EpisodeMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final Episode episode;
    public final EpisodeBrowserFragment fragment;

    public EpisodeMenuListener(EpisodeBrowserFragment fragment, Episode episode) {
        this.fragment = fragment;
        this.episode = episode;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.record_series:
                // Only the activity, the episode and the channel id are passed; the other two
                // arguments are null.
                com.facebook.login.MediaDialogs.showRecordSeriesDialog(fragment.getActivity(), episode, null, fragment.channelId, null);

                break;
            case R.id.record_this:
                ServerApi.scheduleRecording(fragment.channelId, episode, new ThreadedResultListener<Recording>() {
                    @Override
                    public void handleFailure(String message) {
                        Analytics.logGenericError("RecordUpcomingError", message);
                        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void handleResult(Recording recording) {
                        // The new recording is added to the local store before the scheduling is
                        // logged and toasted.
                        TvDataStore.addRecording(recording);
                        Analytics.logScheduledRecording(fragment.channelId, episode.getTitle(), episode.getEpisodeTitle(), episode.getAirTime());
                        Toast.makeText(fragment.getActivity(), "Recording: " + episode.getTitle(), Toast.LENGTH_SHORT).show();
                    }
                });
            default:
                break;
        }
        return true;
    }
}
