package h.h.a.x.playback;

import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteSessionLoader implements Runnable {
    public final LocalPlayerActivity activity;

    public RemoteSessionLoader(LocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String redir = activity.media.movieUrls;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(redir).openConnection();
            urlConnection.setRequestMethod("HEAD");
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();
            // getResponseCode will contain the status code
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                    || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                redir = urlConnection.getHeaderField("Location");
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If creation throws, the exception is dropped and trackSelector keeps its earlier value,
        // which is still passed on below.
        try {
            activity.trackSelector = PlayerHelper.createMediaSource(activity, activity.media, activity.playerParams, false);
        } catch (Exception ignored) {
        }
        // Player calls are posted to the UI thread because this runs from a Runnable off it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.player.prepare(activity.trackSelector, true, true);
                // A start position of zero or less means no seek.
                if (activity.startPosition > 0) {
                    activity.player.seekTo(activity.startPosition);
                }
            }
        });
    }
}
