/*
 * Plays live channels, recordings and VOD items in an ExoPlayer view, keeps its own playback state
 * alongside the player's, and reports watch progress to the server and analytics. onCreateView
 * inflates and wires the views and starts a once-a-second position timer; onStart builds a fresh
 * player and attaches a listener for ready, end, buffering and errors; loadMedia then switches to
 * an item, setting up its buttons, ad loading and optional seek and play. The timer, onPause and
 * the listener share playbackState, playbackMode, mediaItem and previousItem. onStart must run
 * before loadMedia or setCaptionsEnabled, and onStop releases the player it made.
 */
package com.milefen.android.mobile.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.Analytics;
import app.analytics.ServerApi;
import app.analytics.VoidResultIgnorer;
import app.media.metadata.FormatUtils;
import app.media.metadata.MediaMetadata;
import h.h.a.x.playback.AdLoaderTask;
import h.h.a.x.playback.ControllerVisibilityListener;
import h.h.a.x.playback.DeleteClickListener;
import h.h.a.x.playback.RecordEpisodeClickListener;
import h.h.a.x.playback.PlayerHelper;
import app.login.ScreenListener;
import app.guide.TvDataStore;

import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.TimeWatchedReport;
import com.milefen.android.R;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerFragment extends Fragment {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Bound to the thread that constructs the fragment. PositionTimerTask posts through it so that
     * its view and player reads happen there and not on the Timer thread.
     */
    public final Handler handler = new Handler();
    /**
     * This is the fragment's own state, set by loadMedia, onPause and the player listener. It is
     * separate from the int playbackState parameter of the listener. The position timer reports
     * only while it is PLAYING.
     */
    public PlaybackState playbackState;
    /**
     * Set only through setPlaybackMode, and loadMedia always passes LOCAL. onPause and the
     * position timer act only in LOCAL mode.
     */
    public PlaybackMode playbackMode;
    /**
     * Holds the current Timer. A cancelled Timer cannot be scheduled again, so startPositionTimer
     * always replaces it.
     */
    public Timer timer;
    public Platform platform;

    public SimpleExoPlayerView playerView;
    public TextView titleView;
    public TextView subtitleView;

    public View nextButton;
    public View captionsButton;

    public PlayerHelper.PlayerComponents playerComponents;
    public SimpleExoPlayer player;
    public TextView descriptionView;
    public ProgressBar progressBar;
    public View container;
    public ImageView coverArtView;
    public View menuView;
    public DefaultBandwidthMeter bandwidthMeter;
    public MediaSource mediaSource;
    public boolean controlsVisible;
    public boolean seekable;
    public boolean seekBarFocused;
    public boolean userSeeked;
    public boolean autoSkipEnabled;
    /**
     * When non-null, its startTime receives the current position from saveWatchProgress and the
     * timer. loadMedia reports it and clears it when switching to a live item.
     */
    public MediaMetadata previousItem;
    public boolean captionsEnabled;
    public MediaMetadata mediaItem;
    public boolean nvidiaControllerConnected;
    public RequestManager imageLoader;
    public View rootView;

    public PlayerFragment() {
        super();

        // bandwidthMeter is built once per fragment. Every player created in onStart, and the media
        // source rebuilt on a crypto error, gets this same instance.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity()).setInitialBitrateEstimate(5000000L)
                .setSlidingWindowMaxWeight(4000).build();

        // All flags start false and previousItem null, so captions stay off until onStart restores
        // the saved preference.
        controlsVisible = false;
        userSeeked = false;
        autoSkipEnabled = false;
        previousItem = null;
        captionsEnabled = false;
        nvidiaControllerConnected = false;
    }

    /**
     * Live items ignore this. Otherwise playback resumes and player.seekTo gets the current position
     * plus 30 000 ms, and userSeeked is set.
     */
    public void seekForward() {
        if (!mediaItem.live) {
            setPlaying(true);
            long seekAmount = 30 * 1000;
            // No upper clamp is applied here; for example, at 50 000 ms the seek request is 80 000
            // ms.
            player.seekTo(player.getCurrentPosition() + seekAmount);
            userSeeked = true;
        }
    }

    /**
     * Returns true only when the UI mode type is television. The Fire TV check in onCreateView
     * uses a package feature instead.
     */
    public final boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Reports only for non-live items at a position above 0 ms. contentKind 0 is reported as a
     * recording and 1 as VOD. Null or any other value reports nothing but still updates
     * previousItem.
     */
    public final void saveWatchProgress() {
        if (mediaItem != null && !mediaItem.live) {
            // The position is truncated from long milliseconds to int. For example, 125 400 ms
            // stays 125400, and 0 or less skips all reporting below.
            int startTime = (int) (playerView.getPlayer().getCurrentPosition());

            if (startTime > 0) {
                if (mediaItem.contentKind != null && mediaItem.contentKind == 0) {
                    // Save to server
                    ServerApi.reportRecordingWatched(mediaItem.id, startTime);
                    Analytics.logWatchingRecording(mediaItem.title, mediaItem.subtitle, platform != null ? platform.toString() : "Android", 0, captionsEnabled);
                } else if (mediaItem.contentKind != null && mediaItem.contentKind == 1) {
                    // VOD
                    String id = mediaItem.id;
                    // getContentDuration gives the content length in milliseconds, reported
                    // alongside the int position widened back to long.
                    long contentLength = playerView.getPlayer().getContentDuration();
                    String userId = Analytics.userId;
                    TimeWatchedReport report = new TimeWatchedReport();
                    report.setType("vod");
                    report.setContentLength(contentLength);
                    report.setId(id);
                    report.setPosition((long) startTime);
                    report.setUserId(userId);
                    ServerApi.reportTimeWatched(report,
                            new VoidResultIgnorer()
                    );

                    String showName = mediaItem.title;
                    String platformName = platform != null ? platform.toString() : "Android";
                    // A JSONException while building the event only drops this analytics event;
                    // the server report above has already been requested.
                    try {
                        JSONObject event = new JSONObject();
                        event.put("Platform", platformName);
                        event.put("ShowName", showName);
                        event.put("Position", 0);
                        event.put("CaptionsEnabled", captionsEnabled);
                        Analytics.logEvent("watching_recording", event);
                    } catch (JSONException ignored) {
                    }
                }

                // This runs only after a report was attempted for a position above 0, whatever the
                // contentKind.
                if (previousItem != null) {
                    previousItem.startTime = startTime;
                }
            }
        }
    }

    /**
     * Calling this again replaces the schedule rather than adding a second one, so at most one
     * PositionTimerTask runs per fragment.
     */
    public final void startPositionTimer() {
        stopPositionTimer();

        // stopPositionTimer cancels but keeps the reference, so the field is cleared here before a
        // new Timer is built.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        timer = new Timer();
        // The first tick comes after 100 ms, then one every 1000 ms. Each start makes a new task,
        // so lastReportTime restarts at now and reportCount at 0. The first minute report
        // therefore fires on the tick at about 60 100 ms.
        timer.scheduleAtFixedRate(new PositionTimerTask(), 100, 1000);
    }

    /**
     * Live items ignore this. Otherwise playback resumes and the seek goes back 15 000 ms with no
     * lower clamp here; for example, from 10 000 ms the request is -5 000 ms.
     */
    public void seekBackward() {
        if (!mediaItem.live) {
            setPlaying(true);
            long seekAmount = 15 * 1000;
            player.seekTo(player.getCurrentPosition() - seekAmount);
            userSeeked = true;
        }
    }

    /**
     * Null views are ignored. When Util.SDK_INT is at least 11, the view stays VISIBLE and is only
     * dimmed to 0.3 alpha, so it can still be clicked. Otherwise it becomes INVISIBLE.
     */
    public final void setViewVisible(boolean visible, View view) {
        if (view == null) {
            return;
        }

        if (Util.SDK_INT >= 11) {
            view.setAlpha(visible ? 1f : 0.3f);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Must run after onStart has set playerComponents, which is dereferenced here. The choice is saved
     * so onStart can restore it.
     */
    public final void setCaptionsEnabled(boolean enabled) {
        captionsEnabled = enabled;
        setViewVisible(enabled, captionsButton);
        // Captions are applied to the current track selector at once. The player listener also
        // re-applies them each time playback reaches READY.
        PlayerHelper.applyCaptionsSelection(captionsEnabled, playerComponents.trackSelector);

        // apply writes asynchronously. onStart reads the same file and key to restore the choice.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("captions_preference", Context.MODE_PRIVATE).edit();
        editor.putBoolean("captions_enabled", enabled);
        editor.apply();
    }

    /**
     * Cover art and video are shown one at a time. A URL shows the image and makes the video
     * INVISIBLE, keeping its layout space. Null removes the image (GONE) and shows the video.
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
     * This only shows or hides the player view's controller. It does not start or pause the player
     * itself.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            playerView.showController();
        } else {
            playerView.hideController();
        }
    }

    /**
     * Nothing is shown when the activity is already finishing. OK cancels the dialog; only if the
     * host activity implements ScreenListener is it also reset and the controller hidden.
     */
    public void showErrorDialog(Activity activity, String message) {
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // This reads getActivity() at click time, not the activity
                                    // passed in when the dialog was built.
                                    if (getActivity() instanceof ScreenListener) {
                                        ((ScreenListener) getActivity()).onReset();
                                        setPlaying(false);
                                    }
                                }
                            }
                    )
                    .create().show();
        }
    }

    public final void logPosition() {
        long position = playerView.getPlayer().getCurrentPosition();
    }

    /**
     * startTime is in milliseconds. rootView, the views from onCreateView and the player from
     * onStart must already exist, since all are dereferenced without checks.
     */
    public void loadMedia(MediaMetadata item, long startTime, boolean autoPlay) {
        PlaybackMode mode = PlaybackMode.LOCAL;

        progressBar.setVisibility(View.VISIBLE);

        // This runs before mediaItem is replaced, so saveWatchProgress reports the outgoing item's
        // position. For a non-live new item, previousItem is kept.
        if (item.live) {
            if (previousItem != null) {
                // Report progress on previous video
                saveWatchProgress();
                previousItem = null;
            }
        }
        mediaItem = item;
        // Only non-live items are seekable, matching the live guard in seekForward and
        // seekBackward.
        seekable = !item.live;
        // The end of the last item, or an error, left the player idle with its position timer
        // stopped.
        if (playbackState == PlaybackState.IDLE) {
            startPositionTimer();
        }

        boolean live = mediaItem.live;
        // Both buttons are looked up in rootView each call and reconfigured for the new item,
        // replacing any earlier click listeners.
        final View deleteButton = rootView.findViewById(R.id.exo_controls_delete);
        final View recordEpisodeButton = rootView.findViewById(R.id.exo_controls_record);
        if (live) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new DeleteClickListener(this));
        }

        if (live) {
            // For a live item the id is used as the channel id. The recording is looked up by the
            // start timestamp of the episode airing now; with no current episode, recording stays
            // null.
            String channelId = mediaItem.id;
            Episode currentEpisode = TvDataStore.getCurrentEpisode(channelId);
            Recording recording = null;
            if (currentEpisode != null) {
                recording = TvDataStore.getRecording(channelId, Episode.getStartTimestamp(currentEpisode));
            }

            recordEpisodeButton.setVisibility(View.VISIBLE);

            if (recording != null) {
                // Was recording
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1 * 1000);
                animation.setStartOffset(20);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                recordEpisodeButton.startAnimation(animation);
            } else {
                // Was not recording
                recordEpisodeButton.clearAnimation();
            }

            // The listener receives the episode and recording as found, and either may be null.
            recordEpisodeButton.setOnClickListener(new RecordEpisodeClickListener(this, currentEpisode, recording, channelId, recordEpisodeButton));
        } else {
            recordEpisodeButton.setVisibility(View.GONE);
        }

        String cookie = mediaItem.cookie;
        if (cookie != null) {
            CookieManager manager = PlayerHelper.cookieManager;
            // HttpCookie.parse throws IllegalArgumentException for a malformed header, and nothing
            // here catches it.
            List<HttpCookie> cookies = HttpCookie.parse(cookie);

            for (HttpCookie parsedCookie : cookies) {
            }
        }

        // stop(true) also resets the player's position and media before the new item is set up.
        this.player.stop(true);

        // This depends only on startTime, not on autoPlay. For example, startTime 0 with autoPlay
        // true passes false to AdLoaderTask.
        final boolean shouldAutoPlay = startTime > 0;

        progressBar.setVisibility(View.VISIBLE);

        // AdLoaderTask runs on a new thread and receives this fragment. The code below continues
        // without waiting for it.
        new Thread(new AdLoaderTask(this, shouldAutoPlay)).start();

        if (autoPlay) { // Manually trigger play
            // PLAYING is set before setPlaybackMode, so setPlaybackMode(LOCAL) hides the cover art
            // and shows the video.
            playbackState = PlaybackState.PLAYING;

            setPlaybackMode(mode);
            updatePlaybackState(playbackState);

            if (startTime > 0) { // has requested start time?
                // Seeks within the current window; for example, 90 000 starts playback 1.5 minutes
                // in.
                player.seekTo(player.getCurrentWindowIndex(), startTime);
            }

            player.setPlayWhenReady(true);
        } else {
            // With IDLE, setPlaybackMode shows the thumbnail, and updatePlaybackState(IDLE) keeps
            // the video INVISIBLE.
            playbackState = PlaybackState.IDLE;
            setPlaybackMode(mode);
            updatePlaybackState(playbackState);
        }

        // Only titleView is checked. descriptionView and subtitleView are dereferenced in the same
        // branch.
        if (titleView != null) {
            descriptionView.setText(mediaItem.subtitle);

            titleView.setText(mediaItem.title);
            subtitleView.setText(mediaItem.subtitle);

            titleView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);

            Point screenSize = FormatUtils.getScreenSize(getActivity());
            // The player spans the screen width at 16:9. For example, width 1080 gives height
            // (int)(1080 * 0.5625) = 607, placed below the toolbar.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenSize.x, (int) (screenSize.x * 0.5625f));
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
            playerView.setLayoutParams(params);
            playerView.invalidate();
        }
    }

    /**
     * Cancels and purges but leaves the field set. A cancelled Timer rejects new tasks, so
     * restarting must go through startPositionTimer.
     */
    public final void stopPositionTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * This only adjusts views and never sets the playbackState field, so callers assign it
     * themselves. IDLE leaves the spinner as it was.
     */
    public final void updatePlaybackState(PlaybackState state) {
        switch (state) {
            case BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case IDLE:
                coverArtView.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.INVISIBLE);
                break;
            case PAUSED:
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case PLAYING:
                progressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * The choice between cover art and video reads playbackState, so callers set it first. Only
     * LOCAL with PLAYING or BUFFERING passes null. A null thumbnailUrl also ends up showing the
     * video.
     */
    public void setPlaybackMode(PlaybackMode mode) {
        playbackMode = mode;
        if (playbackMode == PlaybackMode.LOCAL) {
            if (playbackState == PlaybackState.PLAYING
                    || playbackState == PlaybackState.BUFFERING
            ) {
                showCoverArt(null);
            } else {
                showCoverArt(mediaItem.thumbnailUrl);
            }
        } else {
            showCoverArt(mediaItem.thumbnailUrl);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scan stops at the first device whose name contains that text. The assignment inside
        // the condition leaves the flag true on a match and false if none matches.
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice device = InputDevice.getDevice(deviceId);
            String deviceName = device.getName();
            if (nvidiaControllerConnected = deviceName.contains("NVIDIA Controller")) {
                break;
            }
        }

        final Activity activity = getActivity();

        // Only the Fire TV feature changes the platform; every other device, TV or not, is
        // reported as Android, and AndroidTV is not chosen here.
        if (activity.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            platform = Platform.FireTV;
        } else {
            platform = Platform.Android;
        }

        rootView = inflater.inflate(R.layout.player_activity, container, false);

        imageLoader = Glide.with(getActivity());
        playerView = rootView.findViewById(R.id.videoView1);
        // With auto-show off, the controller appears only through setPlaying or the user, not when
        // playback starts.
        playerView.setControllerAutoShow(false);
        titleView = rootView.findViewById(R.id.textView1);
        descriptionView = rootView.findViewById(R.id.textView2);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
        subtitleView = rootView.findViewById(R.id.textView3);
        progressBar = rootView.findViewById(R.id.progressBar1);
        this.container = rootView.findViewById(R.id.container);
        coverArtView = rootView.findViewById(R.id.coverArtView);
        coverArtView.setTransitionName(getString(R.string.transition_image));
        menuView = rootView.findViewById(R.id.menu);
        Intent mediaIntent = getActivity().getIntent();
        // This defaults to true when the launching intent lacks the extra.
        final boolean autoPlay = mediaIntent.getBooleanExtra("shouldStart", true);

        playerView.setControllerVisibilityListener(new ControllerVisibilityListener(this));

        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }

        nextButton = rootView.findViewById(R.id.exo_next);
        captionsButton = rootView.findViewById(R.id.exo_controls_cc);

        // A long press is consumed only when it turns auto skip off. Returning false leaves the
        // press unconsumed, so the normal click can still follow.
        nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (autoSkipEnabled) {
                    autoSkipEnabled = false;
                    Toast.makeText(getActivity(), "Auto skip disabled", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logPosition();
            }
        });

        captionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCaptionsEnabled(!captionsEnabled);
            }
        });

        // The timer starts before onStart creates the player. Its ticks do nothing until
        // playbackState becomes PLAYING, and onResume restarts it anyway.
        startPositionTimer();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This releases whichever player onStart created last, if any.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only LOCAL playback is paused here, and that branch updates the fragment's state to
        // PAUSED.
        if (playbackMode == PlaybackMode.LOCAL) {
            player.setPlayWhenReady(false);
            playbackState = PlaybackState.PAUSED;
            updatePlaybackState(playbackState);
        }

        // The timer is stopped first, then the current position is reported through
        // saveWatchProgress.
        stopPositionTimer();
        saveWatchProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause stopped the position timer; it runs again from here.
        startPositionTimer();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start creates new playerComponents and a new player, and the listener below is attached
        // to that new player.
        playerComponents = PlayerHelper.createPlayerComponents(getActivity(), bandwidthMeter);

        player = playerComponents.player;

        // Listen for player state changes and errors
        player.addListener(new Player.EventListener() {
            // Counts consecutive error retries for this player. It resets to 0 whenever playback
            // reaches READY, so each good stretch allows up to 5 more re-prepares.
            private int retryCount = 0;

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPositionDiscontinuity(int i) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // At READY the spinner is hidden and retries are reset. Progress is saved only
                // when playWhenReady is false, meaning paused while ready. Captions are re-applied
                // to the current tracks.
                if (playbackState == Player.STATE_READY) { // ready
                    progressBar.setVisibility(View.GONE);
                    retryCount = 0;
                    if (!playWhenReady) {
                        saveWatchProgress();
                    }
                    PlayerHelper.applyCaptionsSelection(captionsEnabled, playerComponents.trackSelector);
                } else if (playbackState == Player.STATE_ENDED) { // ended
                    // Both the views and the field become IDLE, which later lets loadMedia restart
                    // the stopped timer.
                    updatePlaybackState(PlaybackState.IDLE);

                    PlayerFragment.this.playbackState = PlaybackState.IDLE;

                    stopPositionTimer();

                    // When a live stream ends, the error dialog is shown instead of moving to
                    // another screen.
                    if (mediaItem.live) {
                        showErrorDialog(getActivity(), getString(R.string.video_error_live_stream_ended));
                        setPlaying(false);
                    } else {
                        // A recording goes to DVR and VOD goes to VOD. Other kinds only
                        // pause, and only when the activity is a ScreenListener.
                        if (getActivity() instanceof ScreenListener) {
                            Integer contentKind = PlayerFragment.this.mediaItem.contentKind;

                            if (contentKind != null && contentKind == 0) {
                                // Recording
                                ((ScreenListener) getActivity()).onScreenSelected(ScreenListener.Screen.DVR);
                            } else if (contentKind != null && contentKind == 1) {
                                ((ScreenListener) getActivity()).onScreenSelected(ScreenListener.Screen.VOD);
                            }
                            setPlaying(false);
                        }
                    }
                } else if (playbackState == Player.STATE_BUFFERING) { // buffering
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int i) {

            }

            @Override
            public void onIsPlayingChanged(boolean b) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                if (!mediaItem.live) {
                    long duration = player.getDuration();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Type 0 is a source error, type 1 a renderer error
                IOException sourceCause = null;
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    sourceCause = error.getSourceException();
                }
                // For HTTP source failures the failing URI is only formatted into a message. The
                // retry below then runs as it does for any error.
                if (sourceCause instanceof HttpDataSource.HttpDataSourceException) {
                    IOException cause = error.getSourceException();
                    String urlError = "Got error on url: " + ((HttpDataSource.HttpDataSourceException) cause).dataSpec.uri;
                } else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    Exception cause = error.getRendererException();
                    // A MediaCodec CryptoException rebuilds mediaSource with the last argument
                    // true before retrying. Other errors retry with whatever mediaSource already
                    // holds.
                    if (cause instanceof MediaCodec.CryptoException) {
                        mediaSource = PlayerHelper.createMediaSource(getActivity(), mediaItem, bandwidthMeter, true);
                    }
                }

                // Errors 1 to 5 each re-prepare with position and state reset, so playback
                // restarts from the beginning. The 6th logs the error, shows the dialog, moves to
                // the program guide and stops the player.
                int maxRetryCount = 5;
                if (retryCount < maxRetryCount) {
                    retryCount++;

                    player.prepare(mediaSource, true, true);
                } else {
                    Analytics.logPlaybackError(mediaItem.id, mediaItem.title, mediaItem.subtitle, error.getMessage());

                    showErrorDialog(getActivity(), getString(R.string.video_error_unknown_error));

                    progressBar.setVisibility(View.GONE);
                    final Activity activity = getActivity();
                    if (activity instanceof ScreenListener) {
                        ((ScreenListener) activity).onScreenSelected(ScreenListener.Screen.PROGRAM_GUIDE);
                    }

                    // stop(true) also clears the player's media, so a later loadMedia is needed to
                    // play again.
                    player.stop(true);

                    updatePlaybackState(PlaybackState.IDLE);
                    playbackState = PlaybackState.IDLE;

                    stopPositionTimer();
                }
            }

        });

        // The view must point at the new player, because onStop released the previous one.
        playerView.setPlayer(player);

        // Restored after the player exists, because setCaptionsEnabled reads playerComponents.trackSelector.
        // The default is off.
        setCaptionsEnabled(getActivity().getSharedPreferences("captions_preference", Context.MODE_PRIVATE).getBoolean("captions_enabled", false));
    }

    public enum PlaybackState {
        PLAYING,
        PAUSED,
        BUFFERING,
        IDLE
    }

    public enum PlaybackMode {
        LOCAL,
        REMOTE
    }

    /**
     * The toString name is sent to analytics. Code that reads it falls back to "Android" when
     * platform is null.
     */
    public enum Platform {
        Android,
        AndroidTV,
        FireTV
    }

    @Override
    public void onStop() {
        super.onStop();
        // stop(false) keeps the position, then release frees the player, so onStart must build a
        // new one before any further use.
        player.stop(false);
        player.release();
    }

    /**
     * Runs on the Timer thread and only posts work through handler. All state checks and player
     * reads happen in the posted Runnable.
     */
    public class PositionTimerTask extends TimerTask {
        /**
         * Set when the task is built, so the first minute report follows each startPositionTimer
         * call by just over 60 seconds.
         */
        public long lastReportTime = System.currentTimeMillis();
        public int reportCount = 0;

        public PositionTimerTask() {

        }

        @Override
        public void run() {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (playbackState == PlaybackState.PLAYING) {
                                if (playbackMode == PlaybackMode.LOCAL) {
                                    int position = (int) playerView.getPlayer().getCurrentPosition();

                                    long currentTime = System.currentTimeMillis();
                                    // The check is strictly greater than 60 000 ms, tested on 1000
                                    // ms ticks. Live items report the channel watched; other items
                                    // copy the position into previousItem and then save progress.
                                    if (currentTime - lastReportTime > 1000 * 60) {
                                        if (mediaItem.live) {
                                            ServerApi.reportLiveWatched(mediaItem.id);
                                            Analytics.logWatchingChannel(mediaItem.title, mediaItem.subtitle, platform != null ? platform.toString() : "Android", reportCount, captionsEnabled);
                                        } else {
                                            if (previousItem != null) {
                                                previousItem.startTime = position;
                                            }
                                            saveWatchProgress();
                                        }
                                        lastReportTime = currentTime;
                                        // This counts reports for this task and is passed to
                                        // logWatchingChannel. For example, the third live report
                                        // sends 2.
                                        reportCount++;
                                    }

                                    // On every tick during local playback, the next button is
                                    // dimmed to 0.3 alpha on SDK 11 and up, or hidden below that.
                                    setViewVisible(false, nextButton);
                                }
                            }
                        }
                    }
            );
        }
    }
}
