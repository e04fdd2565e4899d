/*
 * Prepares the LocalPlayerActivity's player with a source for its media, and is meant to run as a
 * Runnable. It first sends a HEAD request to the media's movieUrls without following redirects,
 * taking the Location header when the answer is a 302 or 301. It then builds the source through
 * PlayerHelper on the calling thread. The source is built before anything touches the player; only
 * the UI updates and the player calls are posted to the UI thread, and the start position is
 * applied after prepare.
 */
package h.h.a.x.playback;

import android.view.View;
import android.widget.Toast;

import com.milefen.android.R;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocalMediaSourceLoader implements Runnable {
    public final LocalPlayerActivity activity;

    public LocalMediaSourceLoader(LocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String redir = activity.media.movieUrls;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(redir).openConnection();
            urlConnection.setRequestMethod("HEAD");
            // Redirects are not followed, so the 301 or 302 itself comes back and its Location
            // header can be read.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();
            // getResponseCode will contain the status code
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                    || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                redir = urlConnection.getHeaderField("Location");
            }
        } catch (IOException e) {
            // A network failure is only logged; redir keeps the original movieUrls.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // If creation throws, no earlier or missing source is prepared: the failure is shown and
        // the controls go idle.
        try {
            activity.mediaSource = PlayerHelper.createMediaSource(activity, activity.media, activity.bandwidthMeter, false);
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.playbackState = LocalPlayerActivity.PlaybackState.IDLE;
                    activity.updateControls(activity.playbackState);
                    Toast.makeText(activity, R.string.video_error_unknown_error, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // Player calls are posted to the UI thread because this runs from a Runnable off it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // prepare resets both position and state, so a positive startPosition has to be
                // sought after it, not before.
                activity.player.prepare(activity.mediaSource, true, true);
                // A start position of zero or less means no seek.
                if (activity.startPosition > 0) {
                    activity.player.seekTo(activity.startPosition);
                }
            }
        });
    }
}
