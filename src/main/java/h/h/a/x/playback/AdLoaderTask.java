package h.h.a.x.playback;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.milefen.android.mobile.mediaplayer.PlayerFragment;

import h.j.b.b.i1.y;
import h.j.b.b.w0;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

/**
 * Loads MediaSource, and IMA.
 */

public class AdLoaderTask implements Runnable {
    public final PlayerFragment fragment;
    public final boolean resetPlayer;

    public AdLoaderTask(PlayerFragment fragment, boolean resetPlayer) {
        this.fragment = fragment;
        this.resetPlayer = resetPlayer;
    }

    /**
     * Any exception from creating the media source, or a detached fragment, is dropped here and
     * nothing is posted to the player.
     */
    @Override
    public void run() {
        String redir = fragment.mediaItem.movieUrls;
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
        try {
            fragment.mediaSource = MediaSourceFactory.createMediaSource(fragment.getActivity(), fragment.mediaItem, fragment.loadControl, false);
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The position timer starts before the player is given the source.
                    fragment.startPositionTimer();
                    y source = fragment.mediaSource;
                    // A non-null description is taken as the ad tag URI. Only then is the source
                    // wrapped with an ads loader.
                    if (fragment.mediaItem.description != null) {
                        Activity activity = fragment.getActivity();
                        // This runs inside the posted runnable, so an NPE here is not caught by
                        // the surrounding try.
                        Objects.requireNonNull(activity);
                        h.j.b.b.e1.a.b.d_2 listener = new h.j.b.b.e1.a.b.d_2(null);
                        Uri adTagUri = Uri.parse(fragment.mediaItem.description);
                        h.j.b.b.e1.a.b adsLoader = new h.j.b.b.e1.a.b(activity, adTagUri, null, null, 10000L, -1, -1, -1,
                                true, true, null, null, listener, null);
                        w0 player = fragment.player;
                        // The ads loader is attached on the main thread, to a player on the main looper
                        h.j.b.b.l1.h_2.g(Looper.myLooper() == Looper.getMainLooper());
                        h.j.b.b.l1.h_2.g(player == null || player.z() == Looper.getMainLooper());
                        adsLoader.u_2 = player;
                        adsLoader.t = true;
                        h.j.b.b.m1.r dataSourceFactory = new h.j.b.b.m1.r(fragment.getActivity(), "IMA Loader");
                        source = new h.j.b.b.i1.l0.g_2(fragment.mediaSource, dataSourceFactory, adsLoader, fragment.playerView);
                    }
                    // The two branches pass opposite flags to K. Only resetPlayer chooses between
                    // them.
                    if (resetPlayer) {
                        fragment.player.K(source, false, false);
                    } else {
                        fragment.player.K(source, true, true);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
