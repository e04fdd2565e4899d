package h.h.a.x.playback;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.milefen.android.R;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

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
     * Any exception from creating the media source, or a detached fragment, is printed and
     * shown as a playback error while the fragment has an activity; in either case
     * nothing is posted to the player.
     */
    @Override
    public void run() {
        String redir = fragment.mediaItem.movieUrls;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(redir).openConnection();
            urlConnection.setRequestMethod("HEAD");
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();
            // getResponseCode will contain the status code
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                    || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                redir = urlConnection.getHeaderField("Location");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        try {
            fragment.mediaSource = PlayerHelper.createMediaSource(fragment.getActivity(), fragment.mediaItem, fragment.bandwidthMeter, false);
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The position timer starts before the player is given the source.
                    fragment.startPositionTimer();
                    MediaSource source = fragment.mediaSource;
                    // A non-null vmapUrl is taken as the ad tag URI. Only then is the source
                    // wrapped with an ads loader.
                    if (fragment.mediaItem.vmapUrl != null) {
                        Activity activity = fragment.getActivity();
                        // This runs inside the posted runnable, so an NPE here is not caught by
                        // the surrounding try.
                        Objects.requireNonNull(activity);
                        Uri adTagUri = Uri.parse(fragment.mediaItem.vmapUrl);
                        ImaAdsLoader adsLoader = new ImaAdsLoader(activity, adTagUri);
                        SimpleExoPlayer player = fragment.player;
                        // The ads loader is attached on the main thread, to a player on the main looper
                        adsLoader.setPlayer(player);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(fragment.getActivity(), "IMA Loader");
                        source = new AdsMediaSource(fragment.mediaSource, dataSourceFactory, adsLoader, fragment.playerView);
                    }
                    // The two branches pass opposite flags to prepare. Only resetPlayer chooses
                    // between them.
                    if (resetPlayer) {
                        fragment.player.prepare(source, false, false);
                    } else {
                        fragment.player.prepare(source, true, true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            final Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.progressBar.setVisibility(View.GONE);
                        fragment.showErrorDialog(activity, activity.getString(R.string.video_error_unknown_error));
                    }
                });
            }
        }
    }
}
