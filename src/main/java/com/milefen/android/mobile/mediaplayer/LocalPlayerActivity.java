/*
 * Plays one media item either locally in an ExoPlayer view or remotely through a Cast session,
 * choosing the target from the Cast session found when the intent is read. onCreate binds the
 * views and fetches the current Cast session, then setupFromIntent reads the "media" bundle into
 * the shared media field, seeds the static cookie jar, builds the player and starts a background
 * source loader. playbackState and playbackTarget are shared fields that togglePlayback, seekTo,
 * setPlaybackTarget and the timer tasks read and change, and updateControls redraws the controls
 * after each change. Two Timers drive the UI, and both post their work to uiHandler: a one-second
 * progress task that also reports watch time each minute, and a five-second task that hides the
 * action bar. Live media also gets a seven-day picker of upcoming episodes, and is re-authorized
 * before casting once the last authorization is a minute old.
 */
package com.milefen.android.mobile.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obtera.milefen.common.model.DRMInfo;
import com.obtera.milefen.common.model.PlaybackResponse;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;
import com.milefen.android.mobile.CastMonitorService;
import com.milefen.android.mobile.expandedcontrols.ExpandedControlsActivity;
import com.milefen.android.mobile.settings.CastPreference;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.shawnlin.numberpicker.NumberPicker;

import app.analytics.Analytics;
import app.analytics.MediaAuthorizer;
import app.analytics.PlaybackCallback;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;
import app.auth.browse.EpisodeBrowserFragment;
import h.h.a.x.playback.CastSessionListener;
import h.h.a.x.playback.ControlClickListener;
import h.h.a.x.playback.LocalPlaybackClickListener;
import h.h.a.x.playback.PlayerEventListener;
import h.h.a.x.playback.PlayerHelper;
import h.h.a.x.playback.PlayerTouchListener;
import h.h.a.x.playback.ProgressSeekListener;
import h.h.a.x.playback.LocalMediaSourceLoader;
import app.media.metadata.FormatUtils;
import app.media.metadata.MediaMetadata;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPlayerActivity extends AppCompatActivity {
    public TextView titleView;
    public TextView subtitleView;
    public TextView landscapeSubtitle;
    public ImageView recordButton;
    /**
     * Filled by setupFromIntent from the intent's "media" bundle and read by nearly every method;
     * for live media, loadCastMedia overwrites movieUrls, customData and drmInfo with the values
     * from a fresh authorization.
     */
    public MediaMetadata media;
    /**
     * Cleared by HideControlsTask when it hides the system UI.
     */
    public boolean controlsShown;
    /**
     * Replaced by startProgressTimer and cancelled in onPause and onDestroy; a cancelled Timer
     * cannot take new tasks, so each restart builds a new one.
     */
    public Timer progressTimer;
    /**
     * Replaced on every scheduleHideControls call, so at most the latest hide task is pending.
     */
    public Timer hideTimer;
    public TextView startTimeView;
    public TextView endTimeView;
    public SeekBar seekBar;
    public RequestManager imageLoader;
    public ImageView playPauseView;
    public ProgressBar progressBar;

    /**
     * Read in milliseconds by ProgressUpdateTask and cast to int for the seek bar maximum.
     */
    public long duration;
    /**
     * True only when the Play services check returns SUCCESS; castContext is set only in that
     * case, so onPause and onResume test this flag before touching castContext.
     */
    public boolean castAvailable = false;
    public CastContext castContext;
    /**
     * Captured in onCreate and may be null; setupFromIntent, togglePlayback and updateControls all
     * check it before use.
     */
    public CastSession castSession;
    public View controllersView;
    public SimpleExoPlayerView playerView;
    public View containerView;
    public ImageButton playCircle;
    public ImageView coverArtView;

    /**
     * Assigned in this class only through setPlaybackTarget; it decides whether the timers,
     * togglePlayback, seekTo and onPause act on the local player or the Cast receiver.
     */
    public PlaybackTarget playbackTarget;
    public SimpleExoPlayer player;
    public MediaSource mediaSource;
    public PlaybackState playbackState;
    /**
     * Wall-clock milliseconds of the last stream authorization; loadCastMedia asks for a new one
     * for live media once this is at least 60000 ms old.
     */
    public long lastRequestTime;
    public SessionManagerListener<CastSession> sessionListener;
    public MenuItem mediaRouteMenuItem;
    public View nextButton;
    /** The progress listener of the last cast load; the next load takes it off first. */
    public RemoteMediaClient.ProgressListener castProgressListener;

    /**
     * Single shared jar; its cookie map is static, and setupFromIntent also writes to that map
     * directly.
     */
    public static final PersistentCookieJar COOKIE_JAR = new PersistentCookieJar();
    /**
     * In-memory OkHttp cookie store that keys cookies by name only and does the url matching when
     * a request asks for cookies.
     */
    public static final class PersistentCookieJar implements CookieJar {
        public static final Map<String, Cookie> cookies = new HashMap<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
            // Each cookie is turned back into its Set-Cookie text and parsed again against the
            // response url before it is stored.
            for (Cookie cookie : newCookies) {
                String urlString = url.toString();
                String cookieString = cookie.toString();
                HttpUrl parsedUrl = null;
                try {
                    // HttpUrl.get throws IllegalArgumentException on a malformed url, which leaves
                    // parsedUrl null.
                    parsedUrl = HttpUrl.get(urlString);
                } catch (IllegalArgumentException e) {
                    // an unparsable url leaves the cookie without one
                }
                Cookie parsedCookie = Cookie.parse(parsedUrl, cookieString);
                // Entries are keyed by name, so a later cookie with the same name overwrites the
                // stored one. The map is static, so this holds across all activity instances.
                cookies.put(parsedCookie.name(), parsedCookie);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // A new list is built on each call; when nothing matches it stays empty and OkHttp
            // sends no Cookie header.
            ArrayList<Cookie> matched = new ArrayList<>();
            for (Cookie cookie : cookies.values()) {
                // Host (or domain), path and secure flag must all match the url.
                if (cookie.matches(url)) {
                    matched.add(cookie);
                }
            }
            return matched;
        }
    }

    public final Handler uiHandler = new Handler();
    public DefaultBandwidthMeter bandwidthMeter;
    public long startPosition = 0;
    public LocalPlayerActivity() {
        // The meter is built without an event handler and is handed to
        // PlayerHelper.createPlayerComponents in setupFromIntent.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(null).setSlidingWindowMaxWeight(2000).build();
    }

    /**
     * BUFFERING is set in this class only by seekTo while casting; PAUSED is also forced by
     * onPause during local playback.
     */
    public enum PlaybackState {
        PLAYING, // playing or trying to play
        PAUSED, // paused
        BUFFERING, // buffering
        IDLE // initialized but not playing
    }

    /**
     * Target of playback: either playing locally or playing remotely via Cast
     */
    public enum PlaybackTarget {
        LOCAL,
        REMOTE
    }

    /**
     * A null view is ignored, so callers can pass views that have not been bound yet.
     */
    public final void setViewEnabled(boolean enabled, View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);

        // When the SDK level is at least 11, a disabled view stays visible at 30% opacity. Otherwise it
        // is hidden but keeps its space.
        if (Util.SDK_INT >= 11) {
            view.setAlpha(enabled ? 1.0f : 0.3f);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Builds a MediaInfo to use in cast APIs.
     */
    public final MediaInfo buildMediaInfo() {

        // create metadata object and add initial data
        com.google.android.gms.cast.MediaMetadata movieMetadata = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
        // The custom "id" key carries media.id to the receiver next to the standard title and
        // subtitle keys.
        movieMetadata.putString("id", media.id);
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, media.subtitle);
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, media.title);

        // add thumbnail
        WebImage image = new WebImage(Uri.parse(media.thumbnailUrl), 0,0);
        // Width and height of 0 mark the image size as unknown.
        movieMetadata.addImage(image);

        JSONObject data = null;
        try {
            // Add custom data
            if (media.customData != null) {
                // media.customData must hold a JSON object string; if it fails to parse, the catch
                // below makes the whole method return null.
                data = new JSONObject(media.customData);
            } else {
                data = new JSONObject();
                // With no custom data, the receiver gets only the analytics user id, e.g.
                // {"identity": <userId>}.
                data.put("identity", Analytics.userId);
            }
        } catch (JSONException e) {
            // A null MediaInfo here is what loadCastMedia passes on to remoteMediaClient.load.
            return null;
        }

        String contentId = media.movieUrls;
        // Live media uses stream type 2 (live) and anything else uses 1 (buffered).
        int streamType = media.live ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;
        // media.duration is in seconds; the receiver takes milliseconds.
        long streamDuration = media.duration * 1000;
        // For example, a 1800-second recording is sent with a stream duration of 1800000 ms; the
        // content type is fixed to the HLS playlist MIME type whatever the url is.
        return new MediaInfo.Builder(contentId)
                .setStreamType(streamType)
                .setContentType("application/x-mpegurl")
                .setCustomData(data)
                .setMetadata(movieMetadata)
                .setStreamDuration(streamDuration)
                .build();
    }

    /**
     * position is in milliseconds; the call returns without effect when there is no Cast session
     * or no remote client. It starts the monitor service, swaps in a new progress listener, adds a
     * one-shot status listener and then loads the media, first re-authorizing live media whose
     * authorization is stale.
     */
    public final void loadCastMedia(final int position, final boolean autoPlay) {
        if (castSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        // Runs on every load; Android delivers repeat starts to an already running service instead
        // of creating a second one.
        startService(new Intent(this, CastMonitorService.class));

        // Removing the previous listener keeps repeated loads from stacking listeners on the same
        // client; the new one is polled every 1000 ms.
        if (castProgressListener != null) {
            remoteMediaClient.removeProgressListener(castProgressListener);
        }
        castProgressListener = new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long progressMs, long durationMs) {
            }
        };
        remoteMediaClient.addProgressListener(castProgressListener, 1000);
        // A one-shot listener: the first status update after the load opens the expanded controls
        // screen.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onMetadataUpdated() {
                // Do nothing
            }

            @Override
            public void onQueueStatusUpdated() {
                // Do nothing
            }

            @Override
            public void onPreloadStatusUpdated() {
                // Do nothing
            }

            @Override
            public void onSendingRemoteMediaRequest() {
                // Do nothing
            }

            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(LocalPlayerActivity.this, ExpandedControlsActivity.class);
                startActivity(intent);
                // Removing itself inside the callback keeps later status updates from opening
                // ExpandedControlsActivity again.
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onAdBreakStatusUpdated() {
                // Do nothing
            }
        });

        // Example: with lastRequestTime at T, a call at T+59999 loads the current urls at once,
        // while a call at T+60000 asks for a new authorization and loads only in its callback.
        // Recordings always load with the urls that came in the intent.
        if (media.live) {
            if (System.currentTimeMillis() >= lastRequestTime + 60000) {
                MediaAuthorizer.authorize(this, media.id, new PlaybackCallback() {
                    @Override
                    public void onPlaybackReady(PlaybackResponse mediaAuth) {
                        // The timestamp is refreshed before loading, so another load within the
                        // next minute reuses these urls.
                        lastRequestTime = System.currentTimeMillis();
                        media.movieUrls = mediaAuth.getUrl();
                        media.customData = mediaAuth.getCustomData();
                        media.drmInfo = mediaAuth.getDrmInfo();
                        // buildMediaInfo runs after the media fields are updated, so the receiver
                        // gets the newly authorized url and custom data.
                        remoteMediaClient.load(buildMediaInfo(), autoPlay, position);
                    }
                });
            } else {
                remoteMediaClient.load(buildMediaInfo(), autoPlay, position);
            }
        } else {
            remoteMediaClient.load(buildMediaInfo(), autoPlay, position);
        }
    }

    /**
     * Runs from onCreate and again from onNewIntent. It expects the views bound in onCreate and
     * reads the "media" bundle into media, then picks the playback target and state and sets up
     * the upcoming-episodes picker.
     */
    public void setupFromIntent() {
        PlaybackTarget target = PlaybackTarget.LOCAL;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Get the media information
            Bundle mediaBundle = getIntent().getBundleExtra("media");
            MediaMetadata parsedMedia = null;
            if (mediaBundle != null) {
                parsedMedia = new MediaMetadata();
                parsedMedia.customData = mediaBundle.getString("customData");
                parsedMedia.cookie = mediaBundle.getString("cookie");
                parsedMedia.id = mediaBundle.getString("id");
                parsedMedia.movieUrls = mediaBundle.getString("movie-urls");
                parsedMedia.title = mediaBundle.getString("title");
                parsedMedia.subtitle = mediaBundle.getString("subtitle");
                parsedMedia.studio = mediaBundle.getString("studio");
                parsedMedia.thumbnailUrl = mediaBundle.getString("thumbnailUrl");
                parsedMedia.localAuthorize = mediaBundle.getBoolean("localAuthorize");
                parsedMedia.live = mediaBundle.getBoolean("live");
                parsedMedia.drmInfo = (DRMInfo) mediaBundle.getSerializable("drm-info");
            }
            media = parsedMedia;

            // The urls from the intent count as a fresh authorization, so a cast started within
            // the next minute does not re-authorize.
            lastRequestTime = System.currentTimeMillis();

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(media.title);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            boolean shouldStart = extras.getBoolean("shouldStart");
            // Milliseconds into the media; 0 or less means start from the beginning.
            startPosition = extras.getLong("startPosition", 0);


            // The intent's cookie is parsed against the movie url and put into the shared jar
            // under its name, replacing any earlier cookie with that name.
            if (media.cookie != null) {
                HttpUrl cookieUrl = null;
                try {
                    cookieUrl = HttpUrl.get(media.movieUrls);
                } catch (IllegalArgumentException e) {
                    // an unparsable url leaves the cookie without one
                }
                Cookie cookie = Cookie.parse(cookieUrl, media.cookie);
                PersistentCookieJar.cookies.put(cookie.name(), cookie);
            }

            // The player gets the activity's bandwidth meter, and its listeners are attached
            // before the source loader thread starts.
            player = PlayerHelper.createPlayerComponents(this, bandwidthMeter).player;
            playerView.setPlayer(player);
            player.addListener(new PlayerEventListener(this));

            playerView.setOnTouchListener(new PlayerTouchListener(this));
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
            playPauseView.setOnClickListener(new LocalPlaybackClickListener(this));
            progressBar.setVisibility(View.VISIBLE);

            // Building the media source runs on a worker thread; the spinner made visible just
            // above is what shows during that wait.
            new Thread(new LocalMediaSourceLoader(this)).start();

            // Attempt to load the video
            if (castSession == null || (!castSession.isConnected() && shouldStart)) {
                // The state is set before setPlaybackTarget because that method picks video or
                // cover art from playbackState.
                playbackState = PlaybackState.PLAYING;
                setPlaybackTarget(target);
                updateControls(playbackState);
                player.setPlayWhenReady(true);
                // Example: startPosition 90000 resumes 90 s in, while 0 plays from the start
                // without seeking.
                if (startPosition > 0) {
                    player.seekTo(startPosition);
                }
                scheduleHideControls();
                startProgressTimer();
            } else if (castSession != null && castSession.isConnected()) {
                setPlaybackTarget(PlaybackTarget.REMOTE);
                playbackState = PlaybackState.IDLE;
                updateControls(playbackState);
                if (shouldStart) {
                    // With IDLE and REMOTE, togglePlayback casts from the seek bar's current
                    // position.
                    togglePlayback();
                }
            } else {
                setPlaybackTarget(target);
                playbackState = PlaybackState.IDLE;
                updateControls(playbackState);
                if (shouldStart) {
                    togglePlayback();
                }
            }
        }

        // titleView is bound in onCreate, so this applies the portrait layout; onCreate later
        // calls onConfigurationChanged, which corrects the layout for the real orientation.
        if (titleView != null) {
            updateVideoLayout(true);
        }

        // The picker runs from 1 to 7: "today", "tomorrow", then five formatted days from two to
        // six days ahead.
        NumberPicker upcomingNumber = findViewById(R.id.upcoming);
        // The pattern gives a short weekday name followed by month/day.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("E MM/dd");
        ArrayList<String> dayList = new ArrayList<String>(Arrays.asList(getString(R.string.today), getString(R.string.tomorrow)));
        // dayAdd runs from 2 to 6, adding five entries after the two fixed labels, which gives
        // seven values in all.
        for (int dayAdd = 2; dayAdd < 7; dayAdd++) {
            DateTime forDay = new DateTime().plusDays(dayAdd);
            dayList.add(formatter.print(forDay));
        }
        upcomingNumber.setMinValue(1);
        upcomingNumber.setMaxValue(dayList.size());
        upcomingNumber.setDisplayedValues(dayList.toArray(new String[0]));
        // Without wrapping, scrolling stops at the first and seventh entries.
        upcomingNumber.setWrapSelectorWheel(false);

        View upcomingEpisodes = findViewById(R.id.upcomingEpisodes);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Live channels show the picker and an episode list keyed by media.id; recordings hide the
        // picker, the list and the record button.
        if (media.live) {
            upcomingNumber.setVisibility(View.VISIBLE);
            if (upcomingEpisodes != null) {
                upcomingEpisodes.setVisibility(View.VISIBLE);
            }
            Bundle arguments = new Bundle();
            arguments.putString(EpisodeBrowserFragment.channelIdKey, media.id);
            final EpisodeBrowserFragment channelEpisodes = new EpisodeBrowserFragment();
            channelEpisodes.setArguments(arguments);
            upcomingNumber.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Converts the 1-based picker value to a 0-based day offset; picking 3 loads
                    // episodes for two days ahead.
                    channelEpisodes.loadEpisodes(newVal - 1);
                }
            });

            // replace swaps whatever fragment is in the container for this one, so a second
            // setupFromIntent call does not stack fragments.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.upcomingEpisodes, channelEpisodes);
            fragmentTransaction.commit();
        } else {
            upcomingNumber.setVisibility(View.GONE);
            if (upcomingEpisodes != null) {
                upcomingEpisodes.setVisibility(View.GONE);
            }
            recordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Any pending hide is cancelled first; while casting nothing is rescheduled, so the controls
     * stay up. Otherwise they hide 5000 ms after the last call.
     */
    public final void scheduleHideControls() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (playbackTarget == PlaybackTarget.REMOTE) {
            return;
        }
        // java.util.Timer rejects new tasks once cancelled, so a fresh Timer is built each time.
        hideTimer = new Timer();
        hideTimer.schedule(new HideControlsTask(), 5000);
    }

    public final void cancelHideControls() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * cancel stops future runs and purge drops the cancelled tasks; the field is kept, and
     * startProgressTimer replaces it later.
     */
    public final void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
        }
    }

    /**
     * Each tick runs on the Timer thread and posts its work to uiHandler, so the player and views
     * are touched on the main thread. lastCheckTime starts at task creation, so each
     * startProgressTimer restarts the one-minute reporting clock and resets logCount to 0.
     */
    public class ProgressUpdateTask extends TimerTask {
        public long lastCheckTime = System.currentTimeMillis();
        public int logCount = 0;

        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackTarget == PlaybackTarget.LOCAL) {
                        int progress = (int) playerView.getPlayer().getCurrentPosition();
                        long appTime = System.currentTimeMillis();
                        // Report currently watched time to the recording or stream
                        if ((appTime - lastCheckTime) > 60000) {
                            if (media.live) {
                                ServerApi.reportLiveWatched(media.id);
                                Analytics.logWatchingChannel(media.title, media.subtitle, "Android", logCount , false);
                            } else {
                                ServerApi.reportRecordingWatched(media.id, progress);
                                Analytics.logWatchingRecording(media.title, media.subtitle, "Android", logCount, false);
                            }
                            lastCheckTime = appTime;
                            logCount++;
                        }

                        // Position and duration are both in milliseconds; live streams get a
                        // disabled seek bar and the live label in place of a total time.
                        int durationMs = (int) duration;
                        seekBar.setProgress(progress);
                        seekBar.setMax(durationMs);
                        seekBar.setEnabled(!media.live);
                        startTimeView.setText(FormatUtils.formatDuration(progress));
                        endTimeView.setText(media.live ? getString(R.string.live) : FormatUtils.formatDuration(durationMs));
                        // setViewEnabled ignores null, so ticks that run before nextButton
                        // is found do nothing to it.
                        setViewEnabled(false, nextButton);
                    }
                }
            });
        }
    }

    /**
     * PAUSED resumes local playback, while PAUSED on the Cast target closes the activity. PLAYING
     * pauses the local player whatever the target is. IDLE reloads the source and plays locally,
     * or casts from the seek bar position when a session is connected. BUFFERING changes nothing
     * but the redraw. The hide timer is cancelled up front, and only the local resume paths start
     * the progress timer.
     */
    public final void togglePlayback() {
        PlaybackTarget target = PlaybackTarget.LOCAL;
        cancelHideControls();
        switch (playbackState) {
            case PAUSED:
                switch (playbackTarget) {
                    case LOCAL:
                        player.setPlayWhenReady(true);
                        playbackState = PlaybackState.PLAYING;
                        scheduleHideControls();
                        startProgressTimer();
                        setPlaybackTarget(target);
                        break;
                    case REMOTE:
                        finish();
                        break;
                }
                break;
            case PLAYING:
                // Pausing leaves the progress timer running and does not rearm the hide timer, so
                // the controls stay on screen.
                playbackState = PlaybackState.PAUSED;
                player.setPlayWhenReady(false);
                break;
            case IDLE:
                switch (playbackTarget) {
                    case LOCAL:
                        progressBar.setVisibility(View.VISIBLE);
                        // The same worker-thread loader as in setupFromIntent builds the source
                        // again before play is requested.
                        new Thread(new LocalMediaSourceLoader(this)).start();
                        player.setPlayWhenReady(true);
                        playbackState = PlaybackState.PLAYING;
                        startProgressTimer();
                        setPlaybackTarget(target);
                        break;
                    case REMOTE:
                        if (castSession != null && castSession.isConnected()) {
                            loadCastMedia(seekBar.getProgress(), true);
                        }
                    break;
                }
                break;
        }
        updateControls(playbackState);
    }

    /**
     * When this fires in portrait, setSystemUiVisible leaves the action bar shown, but
     * controlsShown still becomes false.
     */
    public class HideControlsTask extends TimerTask {

        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setSystemUiVisible(false);
                    controlsShown = false;
                }
            });
		}
    }

    /**
     * Any current timer is stopped and dropped before a new one is made, so only one
     * ProgressUpdateTask is scheduled at a time.
     */
    public final void startProgressTimer() {
        // Set timer to update progress
        cancelProgressTimer();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
        progressTimer = new Timer();
        // The first tick comes 100 ms after the start and then every 1000 ms; at a fixed rate,
        // ticks delayed by a busy thread run back to back to catch up.
        progressTimer.scheduleAtFixedRate(new ProgressUpdateTask(), 100, 1000);
    }

    /**
     * progress is in milliseconds. A local seek also resumes play. A Cast seek marks the state
     * BUFFERING and needs castSession and its remote client to be non-null. Both paths rearm the
     * hide timer and restart the progress timer, which also restarts its one-minute report clock.
     */
    public final void seekTo(int progress) {
        scheduleHideControls();
        switch (playbackTarget) {
            case LOCAL:
                player.seekTo(progress);
                player.setPlayWhenReady(true);
                break;

            case REMOTE:
                playbackState = PlaybackState.BUFFERING;
                updateControls(playbackState);
                castSession.getRemoteMediaClient().seek(progress);
                break;
        }

        startProgressTimer();

    }

    /**
     * Showing always brings the action bar back; hiding it happens only outside portrait, so in
     * portrait the bar stays visible.
     */
    public final void setSystemUiVisible(boolean visible) {
        if (visible) {
            getSupportActionBar().show();
        } else {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * Handles rotation without recreating the activity, and is also called directly from onCreate
     * to apply the starting orientation. Landscape turns fullscreen and low-profile on; any other
     * orientation restores the bar and normal window flags.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Low-profile mode dims the system bars instead of removing them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            updateVideoLayout(false);
        } else {
            getSupportActionBar().show();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            updateVideoLayout(true);
        }
    }

    /**
     * In landscape the player is sized to the screen plus the action bar's height, since the bar
     * is hidden, and centered. In portrait it is full width at 16:9 below the toolbar: a
     * 1080-pixel width gives 1080 * 0.5625 = 607.5, truncated to 607.
     */
    public final void updateVideoLayout(boolean isPortrait) {
        if (!isPortrait) {
            subtitleView.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            landscapeSubtitle.setVisibility(View.GONE);
            Point displaySize = FormatUtils.getScreenSize(this);
            int width = displaySize.x;
            int height = displaySize.y + getSupportActionBar().getHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            playerView.setLayoutParams(layoutParams);
            playerView.invalidate();
        } else {
            subtitleView.setText(media.subtitle);
            titleView.setText(media.title);
            landscapeSubtitle.setText(media.subtitle);
            titleView.setVisibility(View.VISIBLE);
            landscapeSubtitle.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            int width = FormatUtils.getScreenSize(this).x;
            int height = (int) (width * 0.5625f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            playerView.setLayoutParams(layoutParams);
            playerView.invalidate();
        }
    }

    /**
     * A non-null url loads the image with Glide and hides the video; INVISIBLE keeps the player's
     * layout space, so switching back does not shift the views.
     */
    public final void showCoverArt(String url) {
        if (url != null) {
            imageLoader.load(url).into(coverArtView);
            coverArtView.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.INVISIBLE);
        } else {
            coverArtView.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Performs any updates on the player controls.
     */
    public final void updateControls(PlaybackState playbackState) {
        boolean isConnected = (castSession != null)
                && (castSession.isConnected() || castSession
                .isConnecting());
        playCircle.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        switch (playbackState) {
        case PLAYING:
            progressBar.setVisibility(View.INVISIBLE);
            playPauseView.setVisibility(View.VISIBLE);
            playPauseView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_av_pause_dark));
            playCircle.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            break;
        case PAUSED:
            progressBar.setVisibility(View.INVISIBLE);
            playPauseView.setVisibility(View.VISIBLE);
            playPauseView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_av_play_dark));
            playCircle.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            break;
        case BUFFERING:
            playPauseView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            break;
        case IDLE:
            playCircle.setVisibility(View.VISIBLE);
            coverArtView.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * Stores the target and picks what the screen shows. Local playback that is PLAYING or
     * BUFFERING shows the video and arms the hide timer; any other local state shows the thumbnail
     * with controls kept up. Casting shows the thumbnail, cancels the hide timer and hides the
     * action bar outside portrait.
     */
    public final void setPlaybackTarget(PlaybackTarget target) {
        playbackTarget = target;
        if (target == PlaybackTarget.LOCAL) {
            if (playbackState == PlaybackState.PLAYING
                    || playbackState == PlaybackState.BUFFERING) {
                showCoverArt(null);
                scheduleHideControls();
            } else {
                cancelHideControls();
                showCoverArt(media.thumbnailUrl);
            }
        } else {
            cancelHideControls();
            showCoverArt(media.thumbnailUrl);
            setSystemUiVisible(false);
        }
    }

    /**
     * Views are bound and castSession fetched before setupFromIntent, because it uses both. The
     * next button is bound afterwards, and onConfigurationChanged runs last so the layout matches
     * the real orientation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);

        // Cast support is used only when Play services report SUCCESS; otherwise castContext and
        // castSession stay null.
        castAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS;
        imageLoader = Glide.with(this);

        playerView = findViewById(R.id.videoView1);
        titleView = findViewById(R.id.textView1);
        subtitleView = findViewById(R.id.textView2);
        subtitleView.setMovementMethod(new ScrollingMovementMethod());
        landscapeSubtitle = findViewById(R.id.textView3);
        startTimeView = findViewById(R.id.startText);
        startTimeView.setText(FormatUtils.formatDuration(0));
        endTimeView = findViewById(R.id.endText);
        seekBar = findViewById(R.id.seekBar1);
        playPauseView = findViewById(R.id.imageView2);
        progressBar = findViewById(R.id.progressBar1);
        controllersView = findViewById(R.id.controllers);
        containerView = findViewById(R.id.container);
        coverArtView = findViewById(R.id.coverArtView);
        coverArtView.setTransitionName(getString(R.string.transition_image));
        playCircle = findViewById(R.id.play_circle);
        playCircle.setOnClickListener(new ControlClickListener(this));
        // Created here, but registered only in onResume and removed in onPause.
        sessionListener = new CastSessionListener(this);

        recordButton = findViewById(R.id.menu);
        recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record_rec));
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(LocalPlayerActivity.this, view);
                popup.getMenuInflater().inflate(R.menu.now_playing_recording_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.record_this) {
                            // The record request is asynchronous; a null result is not added to
                            // the data store, but the log entry and the toast still go out.
                            ServerApi.createRecording(media.id, new ThreadedResultListener() {
                                @Override
                                public void handleFailure(String err) {
                                    Analytics.logGenericError("RecordNowError", err);
                                    Toast.makeText(LocalPlayerActivity.this, err, Toast.LENGTH_LONG).show();
                                }
                                @Override
                                public void handleResult(Object resultObject) {
                                    Recording result = (Recording) resultObject;
                                    if (result != null) {
                                        TvDataStore.addRecording(result);
                                    }
                                    Analytics.logRecordNow(media.id, media.title, media.subtitle);
                                    Toast.makeText(LocalPlayerActivity.this,
                                            getString(R.string.starting_recording, media.subtitle),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // Returns true for every item, marking the click as handled even when it
                        // is not the record action.
                        return true;
                    }
                });
                popup.show();
            }
        });

        if (castAvailable) {
            castContext = CastContext.getSharedInstance(this);
            castSession = castContext.getSessionManager().getCurrentCastSession();
        }

        setupFromIntent();

        nextButton = findViewById(R.id.exo_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int progress = (int) playerView.getPlayer().getCurrentPosition();
            }
        });

        // This overrides the portrait layout that setupFromIntent applied whenever the device
        // starts in landscape.
        onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.player_menu, menu);
        // The factory binds the Cast route button to this menu item using the shared CastContext.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    /**
     * Both timers are stopped before the player is released, so no queued tick or hide task starts
     * after teardown; player is null only if setupFromIntent never built one.
     */
    @Override
    public void onDestroy() {
        cancelHideControls();
        cancelProgressTimer();
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the intent first makes getIntent in setupFromIntent read the new extras.
        setIntent(intent);
        setupFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, CastPreference.class);
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            // Closes the activity after running the reverse activity transition.
            finishAfterTransition();
        }
        return true;
    }

    /**
     * Only local playback is paused and its timers stopped; a cast keeps playing. The session
     * listener is removed whenever Cast is available, so it is active only between onResume and
     * onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playbackTarget == PlaybackTarget.LOCAL) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            player.setPlayWhenReady(false);
            playbackState = PlaybackState.PAUSED;
            updateControls(playbackState);
        }
        if (castAvailable) {
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    /**
     * The listener is registered before the target is chosen from castSession; when Cast is
     * unavailable, the target keeps whatever value it already had.
     */
    @Override
    public void onResume() {
        if (castAvailable) {
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
            if (castSession != null && castSession.isConnected()) {
                setPlaybackTarget(PlaybackTarget.REMOTE);
            } else {
                setPlaybackTarget(PlaybackTarget.LOCAL);
            }
        }
        super.onResume();
    }
}
