/*
 * Runs a TV app's single screen, switching between sign-in (OOBE), the live player, the channel
 * guide, VOD, DVR and search panels, with the field state recording which one is current. onCreate
 * builds the guide and its data sources and shows the OOBE; login events and onDismiss then lead
 * to onReset, which picks a channel from server preferences or the last one tuned. tuneChannel
 * authorizes a live channel before loading it, while playStream loads on-demand media and pushes a
 * return screen onto stateStack. onKeyDown moves state between screens, and the setXVisible
 * methods add or remove fragments and also rewrite state.
 */
package com.milefen.android.androidtv;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.login.MediaDialogs;
import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.InitPreferences;
import com.obtera.milefen.common.model.Mvpd;
import com.obtera.milefen.common.model.PlaybackResponse;
import com.milefen.android.R;
import com.milefen.android.androidtv.livetv.StremiumChannelBannerView;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

import app.tv.guide.ui.ChannelGuide;
import app.tv.guide.ui.GuideConfig;
import tv.util.GenreUtils;
import ui.util.ToastHelper;
import tv.data.Channel;
import tv.data.Program;
import app.analytics.Analytics;
import app.analytics.LoginHost;
import app.analytics.ApiClient;
import app.analytics.MediaAuthorizer;
import app.analytics.PlaybackCallback;
import app.analytics.ApiResponseCallback;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.login.LoadUrlTask;
import app.login.LoginFragment;
import app.login.MvpdSelectorFragment;
import app.login.OobeAuthCheckTask;
import app.login.ScreenListener;
import app.login.UserCallback;
import app.guide.ChannelSideMenuAdapter;
import app.client.core.tv.guide.ChannelState;
import app.guide.EpgDataSource;
import app.guide.LiveChannelProvider;
import app.guide.NoOpChannelListener;
import app.guide.TvDataStore;
import app.search.SearchFragment;
import app.browse.VodDetailsFragment;
import app.dvr.dialog.MvpdSelectionHost;
import app.media.metadata.MediaMetadata;
import h.h.a.x.playback.AdLoaderTask;
import com.google.android.exoplayer2.util.Log;

import java.util.Stack;

/**
 * Implements the callbacks that the guide, login and provider-picker code invoke, such as
 * onScreenSelected, onLoginSucceeded and onMvpdSelected; each ends by changing state, the
 * fragments shown or the channel playing.
 */
public class AndroidTVActivity extends Activity implements ScreenListener, LoginHost, MvpdSelectionHost {
    /**
     * Guide overlay; its visible flag is checked so a visible guide is not shown twice, and it is
     * hidden before tuning or opening provider login.
     */
    public ChannelGuide navigator;
    /**
     * Holds currentChannelInfo, which tuneChannel sets from the channel provider and which
     * getCurrentChannelInfo and getCurrentProgram read for live TV.
     */
    public ChannelState channelState;
    /**
     * EPG source, started on its own thread in onCreate; getCurrentProgram asks it for the current
     * program of the live channel.
     */
    public EpgDataSource updater;
    public LiveChannelProvider channelProvider;
    public ChannelSideMenuAdapter sideMenuAdapter;
    public StremiumChannelBannerView channelBanner;
    public PlayerFragment playerFragment;
    public AndroidTVOobeFragment oobeFragment;
    public SearchFragment searchFragment;
    /**
     * Copied into channelProvider each time the guide opens; onDismiss sets it to whether any
     * favorites exist.
     */
    public boolean favoritesOnly = false;
    /**
     * Set by the first onLoginSucceeded, so later login events take the branch that hides the
     * OOBE.
     */
    public boolean authPending = false;
    /**
     * Set once, by the first onDismiss; after that onStart re-runs onReset and onLoginSucceeded no
     * longer starts a user fetch.
     */
    public boolean initialized = false;
    /**
     * Id of a channel waiting to be tuned, set when authorization returns no response or by
     * openProviderLogin, and cleared after a successful tune or after onLoginSucceeded has tried
     * it.
     */
    public String pendingChannelId = null;

    /**
     * Null while watching live TV, since tuneChannel clears it; playStream sets it for on-demand
     * media. It decides how getCurrentChannelInfo and getCurrentProgram answer and whether the
     * previous-channel key works.
     */
    public MediaMetadata playbackInfo = null;

    /**
     * previousChannel takes currentChannel at the start of every tuneChannel, but currentChannel
     * changes only when authorization succeeds, so after a failed tune both hold the same channel.
     */
    public DirecTvChannelVideo currentChannel, previousChannel;
    /**
     * Time in ms of the last successful tune, or 0 if none yet in this instance; onReset compares
     * it with a 60000 ms window.
     */
    public long lastTunedTime = 0;

    /**
     * One instance reused for every VOD showing, so its pageStack survives hiding and showing.
     */
    public VodDetailsFragment vodFragment = new VodDetailsFragment();

    /**
     * Pending hide for the channel banner, kept so the next showChannelBanner can cancel it.
     */
    public Runnable hideBannerTask = null;

    /**
     * Current screen; starts at OOBE, which setOobeVisible(true) in onCreate also sets.
     */
    public Screen state = Screen.OOBE;
    /**
     * Screens to return to after on-demand playback: playStream pushes, and BACK in the player
     * pops.
     */
    public Stack<Screen> stateStack = new Stack<Screen>();

    /**
     * Time of the BACK press that showed the exit prompt, for the 10000 ms double-press check in
     * onBackPressed.
     */
    public long lastBackPressTime = 0;

    /**
     * Hides the current screen, then shows the requested one. Hiding VOD, DVR or search goes
     * through their setters, which set state to PROGRAM_GUIDE; the OOBE and PLAYER targets change
     * nothing more, so state stays as the hide step left it.
     */
    @Override
    public void onScreenSelected(Screen screen) {
        // When the target equals the current screen, the hide step is skipped and only the show
        // step runs; setVodVisible and setDvrVisible then return early.
        if (screen != state) {

            switch (state) {
                case OOBE:
                    break;
                case PLAYER:
                    break;
                case PROGRAM_GUIDE:
                    navigator.hide();
                    break;
                case VOD:
                    setVodVisible(false);
                    break;
                case DVR:
                    setDvrVisible(false);
                    break;
                case SEARCH:
                    // Leaving search also hides the channel banner.
                    setBannerVisible(false);
                    setSearchVisible(false);
                    break;

            }
        }

        switch (screen) {
            case OOBE:
                break;
            case VOD:
                setVodVisible(true);
                break;
            case DVR:
                setDvrVisible(true);
                break;
            case PLAYER:
                break;
            case PROGRAM_GUIDE:

                //update favorites provider
                channelProvider.favoritesOnly = favoritesOnly;
                // Only in favorites mode does the provider listen for favorite-channel changes, so
                // edits to favorites reload the guide's list; otherwise the listener is removed
                // and those edits do not reload it.
                TvDataStore.DataType type = TvDataStore.DataType.FAVORITE_CHANNELS;
                if (channelProvider.favoritesOnly) {
                    TvDataStore.addListener(type, channelProvider.reloadListener);
                } else {
                    TvDataStore.removeListener(type, channelProvider.reloadListener);
                }

                // Reloads so a change of favoritesOnly takes effect at once.
                channelProvider.reload();

                // An already visible guide is not shown again; the callback sets PROGRAM_GUIDE
                // once show finishes, in case state changed in between.
                if (!navigator.visible) {
                    navigator.show(new Runnable() {
                        @Override
                        public void run() {
                            state = Screen.PROGRAM_GUIDE;
                        }
                    });
                }
                state = screen;
                break;
            case SEARCH:
                setSearchVisible(true);
                break;
        }
    }


    /**
     * Only the first call acts: it chooses the starting channel through onReset and then hides the
     * OOBE; later dismissals do nothing.
     */
    @Override
    public void onDismiss() {
        if (!initialized) {
            // Decided before onReset, since opening the guide there copies this flag into the
            // channel provider.
            favoritesOnly = TvDataStore.hasFavorites();
            onReset();

            setOobeVisible(false);
            initialized = true;
        }
    }

    /**
     * Chooses what to play. The server's init preferences are requested when a tune succeeded less
     * than 60000 ms ago or no id is saved under lastTuned; otherwise the saved channel is tuned.
     * With lastTunedTime 0 and a saved id, 0 + 60000 is not above the current time, so the saved
     * channel is tuned.
     */
    @Override
    public void onReset() {
        final String lastTuned = PreferenceManager.getDefaultSharedPreferences(this).getString("lastTuned", null);
        if (lastTunedTime + 60000 > System.currentTimeMillis() || lastTuned == null) {

            ThreadedResultListener listener = new ThreadedResultListener() {

                @Override
                public void handleResult(Object result) {
                    // A null first channel id leaves the screen and player as they are.
                    InitPreferences prefs = (InitPreferences) result;
                    if (prefs.getFirstChannelId() != null) {
                        //Find assigned stream and play it
                        for (Long number : TvDataStore.getChannelNumbers()) {
                            DirecTvChannelVideo channel = TvDataStore.getChannelByNumber(number);
                            if (channel != null && prefs.getFirstChannelId().equals(channel.getId())) {
                                tuneChannel(number, channel);
                                break;
                            }
                        }
                        if (prefs.isShowGuide()) {
                            onScreenSelected(Screen.PROGRAM_GUIDE);
                        } else {
                            // state becomes PLAYER here even when no listed channel matched the
                            // id.
                            state = Screen.PLAYER;
                        }
                        if (prefs.getWelcomeToastMessage() != null) {
                            ToastHelper.show(AndroidTVActivity.this, prefs.getWelcomeToastMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }

                // A failed request falls back to the guide.
                @Override
                public void handleFailure(String message) {
                    onScreenSelected(Screen.PROGRAM_GUIDE);
                }
            };
            ServerApi.service.getInitPreferences().enqueue(new ApiResponseCallback(listener));
        } else {
            // Tunes the first channel, in TvDataStore's number order, whose id equals the saved
            // one; with no match the guide opens.
            boolean found = false;
            for (Long number : TvDataStore.getChannelNumbers()) {
                DirecTvChannelVideo channel = TvDataStore.getChannelByNumber(number);
                if (channel != null && lastTuned.equals(channel.getId())) {
                    tuneChannel(number, channel);
                    found = true;
                    state = Screen.PLAYER;
                    break;
                }
            }
            if (!found) {
                onScreenSelected(Screen.PROGRAM_GUIDE);
            }
        }

    }

    /**
     * onStart runs before onDismiss on first launch, so only later starts re-pick the channel.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (initialized) {
            onReset();
        }
    }

    /**
     * Each call restarts the 8000 ms countdown: the pending hide is cancelled first, so the banner
     * disappears 8 s after the latest call, not the first.
     */
    public final void showChannelBanner() {
        setBannerVisible(true);
        if (hideBannerTask != null) {
            channelBanner.removeCallbacks(hideBannerTask);
            hideBannerTask = null;
        }
        hideBannerTask = new Runnable() {
            @Override
            public void run() {
                // Hides the view directly, without the setPinned call that setBannerVisible makes.
                channelBanner.setVisibility(View.GONE);
            }
        };
        channelBanner.postDelayed(hideBannerTask, 8000);
    }

    /**
     * Linear scan of all channel numbers; returns the number of the first channel whose id
     * compares equal through ToastHelper.compare, or -1 when none does.
     */
    public final long findChannelKey(String channelId) {
        long result = -1;
        for (Long number : TvDataStore.getChannelNumbers()) {
            DirecTvChannelVideo channel = TvDataStore.getChannelByNumber(number);
            if (channel != null && ToastHelper.compare(channelId, channel.getId()) == 0) {
                result = number;
                break;
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android_tv);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Reset to false on every creation.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_guide_partial", false).apply();
        // Data sources are built first because GuideConfig and ChannelGuide take them.
        updater = new EpgDataSource(this);
        channelProvider = new LiveChannelProvider(this);
        channelState = new ChannelState(this);
        NoOpChannelListener channelListener = new NoOpChannelListener();
        sideMenuAdapter = new ChannelSideMenuAdapter(this);

        // Handed to the guide; run while the guide is the current screen it moves state to PLAYER,
        // and any other state is left alone.
        Runnable stateTask = new Runnable() {
            @Override
            public void run() {
                if (state == Screen.PROGRAM_GUIDE) {
                    state = Screen.PLAYER;
                }
            }
        };

        GuideConfig config = new GuideConfig(null, channelProvider, updater, null, null);
        navigator = new ChannelGuide(this, channelState, config, channelListener, null, stateTask, sideMenuAdapter, true);
        searchFragment = new SearchFragment();

        // The guide's orb button opens search.
        navigator.orbView.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScreenSelected(Screen.SEARCH);
            }
        });

        // Starts the EPG updater off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updater.start();
            }
        }).start();

        FragmentManager manager = getFragmentManager();
        // Fragments come from the layout and must be found before setOobeVisible, which uses
        // oobeFragment.
        playerFragment = (PlayerFragment) manager.findFragmentById(R.id.playerFragment);
        oobeFragment = (AndroidTVOobeFragment) manager.findFragmentById(R.id.oobeFragment);

        setOobeVisible(true);

        // Runs the OOBE's authentication check on a background thread.
        new Thread(new OobeAuthCheckTask(oobeFragment)).start();

        // Sets up the server API and its client for TV use, and tags analytics with the device
        // type.
        ServerApi.init(this);
        ApiClient.configure(this, true);
        Analytics.setUserProperty("deviceType", "TV");

        FrameLayout mainRoot = findViewById(R.id.scene_container);
        // Inflated without attaching, then added to the scene container; channelBanner is null
        // until here, which setBannerVisible checks for.
        channelBanner = (StremiumChannelBannerView) getLayoutInflater().inflate(R.layout.channel_banner, mainRoot, false);
        mainRoot.addView(channelBanner);

        // Turns on every ExoPlayer log level.
        Log.setLogLevel(Log.LOG_LEVEL_ALL);

    }


    /**
     * An intent with a "channel" extra tunes the first channel whose title contains that text as a
     * case-sensitive substring, so "News" matches "World News HD". Without the extra, or with no
     * matching title, nothing changes.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        if (newIntent.hasExtra("channel")) {
            String name = newIntent.getStringExtra("channel");
            for (Long number : TvDataStore.getChannelNumbers()) {
                DirecTvChannelVideo channel = TvDataStore.getChannelByNumber(number);
                if (channel != null && channel.getTitle().contains(name)) {
                    tuneChannel(number, channel);
                    state = Screen.PLAYER;
                    break;
                }
            }
        }
    }

    /**
     * In the player, leaving takes two BACK presses within 10000 ms: presses at 0 and 4000 ms
     * exit, while presses at 0 and 12000 ms just show the prompt again. Other screens leave at
     * once.
     */
    @Override
    public void onBackPressed() {
        if (state != Screen.PLAYER) {
            super.onBackPressed();
        } else if (System.currentTimeMillis() - lastBackPressTime < 10000) {
            //forcibly call system implementation of back
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastHelper.show(AndroidTVActivity.this, getString(R.string.back_press_prompt), Toast.LENGTH_LONG);
        }
    }

    /**
     * Showing adds a new DvrFragment tagged "DVR"; hiding removes whatever fragment has that tag
     * and returns state to PROGRAM_GUIDE even if none was found.
     */
    public final void setDvrVisible(boolean visible) {
        // Already on DVR: going on would add a second fragment.
        if (state == Screen.DVR && visible) {
            return;
        }

        // Without a DVR plan, showing the DVR adds no fragment and leaves state unchanged.
        if (visible && !ServerApi.currentUser.isHasDvrPlan()) {
            MediaDialogs.showDvrPlanRequired(this);
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            if (visible) {
                DvrFragment fragment = new DvrFragment();
                trans.add(R.id.recordingsBrowserFragment, fragment, "DVR");
                state = Screen.DVR;
            } else {
                Fragment dvrFragment = fragmentManager.findFragmentByTag("DVR");
                if (dvrFragment != null) {
                    trans.remove(dvrFragment);
                }
                state = Screen.PROGRAM_GUIDE;
            }
            // Committed allowing state loss, so a call after the activity has saved its state does
            // not throw.
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Adds or removes the one shared searchFragment under tag "SEARCH"; hiding sets state to
     * PROGRAM_GUIDE. Unlike the VOD and DVR setters, it has no early return when search is already
     * current.
     */
    public void setSearchVisible(boolean visible) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        if (visible) {
            trans.add(R.id.recordingsBrowserFragment, searchFragment, "SEARCH");
            state = Screen.SEARCH;
        } else {
            Fragment fragment = fragmentManager.findFragmentByTag("SEARCH");
            if (fragment != null) {
                trans.remove(fragment);
            }
            state = Screen.PROGRAM_GUIDE;
        }
        trans.commitAllowingStateLoss();
    }

    /**
     * Same pattern as setDvrVisible, but with the shared vodFragment and no plan check.
     */
    public final void setVodVisible(boolean visible) {
        // Returning here keeps vodFragment from being added a second time.
        if (state == Screen.VOD && visible) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        if (visible) {
            trans.add(R.id.recordingsBrowserFragment, vodFragment, "VOD");
            state = Screen.VOD;
        } else {
            Fragment fragment = manager.findFragmentByTag("VOD");
            if (fragment != null) {
                trans.remove(fragment);
            }
            state = Screen.PROGRAM_GUIDE;
        }

        trans.commitAllowingStateLoss();
    }

    /**
     * Both showing and hiding pin the banner.
     */
    public void setBannerVisible(boolean visible) {
        if (channelBanner != null) {
            channelBanner.setPinned(true);
            channelBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Two stages: in the player, player keys are tried first and a handled one returns true at
     * once; keys not handled there, and every key on other screens, go to the screen-level switch
     * and then to the framework.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean done = false;
        if (state == Screen.PLAYER) {
            // Let the player handle media and navigation keys first
            boolean openGuide = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // BACK hides the controls only when controlsVisible is true. Otherwise it falls
                    // through to the general BACK handling.
                    if (playerFragment.controlsVisible) {
                        playerFragment.setPlaying(false);
                        done = true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // MENU always opens the guide from the player.
                    openGuide = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // With controls shown, UP and DOWN are not consumed here and go on to the
                    // framework.
                    if (!playerFragment.controlsVisible) {
                        openGuide = true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    PlayerFragment.PlaybackState current = playerFragment.playbackState;
                    if (current != null) {
                        // Playing pauses. Paused resumes and idle restarts from the beginning, both
                        // only in local playback. Buffering does nothing.
                        if (current == PlayerFragment.PlaybackState.PLAYING) {
                            playerFragment.playbackState = PlayerFragment.PlaybackState.PAUSED;
                            playerFragment.player.setPlayWhenReady(false);
                        } else if (current == PlayerFragment.PlaybackState.PAUSED) {
                            if (playerFragment.playbackMode == PlayerFragment.PlaybackMode.LOCAL) {
                                playerFragment.player.setPlayWhenReady(true);
                                playerFragment.playbackState = PlayerFragment.PlaybackState.PLAYING;
                                playerFragment.setPlaybackMode(PlayerFragment.PlaybackMode.LOCAL);
                            }
                        } else if (current == PlayerFragment.PlaybackState.IDLE) {
                            if (playerFragment.playbackMode == PlayerFragment.PlaybackMode.LOCAL) {
                                // Restarting from idle shows the progress bar, runs AdLoaderTask
                                // on a new thread and seeks to position 0 before playing.
                                playerFragment.progressBar.setVisibility(View.VISIBLE);
                                new Thread(new AdLoaderTask(playerFragment, false)).start();
                                playerFragment.player.seekTo(0L);
                                playerFragment.player.setPlayWhenReady(true);
                                playerFragment.playbackState = PlayerFragment.PlaybackState.PLAYING;
                                playerFragment.setPlaybackMode(PlayerFragment.PlaybackMode.LOCAL);
                            }
                        }
                        // Called whichever branch ran, even when the state did not change.
                        playerFragment.updatePlaybackState(playerFragment.playbackState);
                    }
                    // Consumed even when playbackState is null.
                    done = true;
                    break;
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Center or A shows the controls when hidden; when they are already shown the
                    // key is still consumed.
                    if (!playerFragment.controlsVisible) {
                        playerFragment.setPlaying(true);
                    }
                    done = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    playerFragment.seekBackward();
                    done = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    playerFragment.seekForward();
                    done = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    // PLAY acts only from PAUSED and PAUSE only from PLAYING; both keys are
                    // consumed in every state.
                    if (playerFragment.playbackState == PlayerFragment.PlaybackState.PAUSED) {
                        playerFragment.playbackState = PlayerFragment.PlaybackState.PLAYING;
                        playerFragment.player.setPlayWhenReady(true);
                    }
                    done = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (playerFragment.playbackState == PlayerFragment.PlaybackState.PLAYING) {
                        playerFragment.playbackState = PlayerFragment.PlaybackState.PAUSED;
                        playerFragment.player.setPlayWhenReady(false);
                    }
                    done = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Seeks back only when the media is seekable, rewinding is not disabled for
                    // it, and the controls are hidden or the seek bar has focus. Otherwise LEFT is
                    // not consumed and reaches the previous-channel case below.
                    if (playerFragment.seekable && !playerFragment.mediaItem.rewindDisabled
                            && (!playerFragment.controlsVisible || playerFragment.seekBarFocused)) {
                        playerFragment.seekBackward();
                        done = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Forward seeking has no rewindDisabled check, so it also works on media that
                    // forbids rewinding.
                    if (playerFragment.seekable && (!playerFragment.controlsVisible || playerFragment.seekBarFocused)) {
                        playerFragment.seekForward();
                        done = true;
                    }
                    break;
            }
            if (openGuide) {
                // The guide opens through the player fragment's activity, and only when that
                // activity implements ScreenListener.
                Activity activity = playerFragment.getActivity();
                if (activity instanceof ScreenListener) {
                    ((ScreenListener) activity).onScreenSelected(Screen.PROGRAM_GUIDE);
                }
                done = true;
            }
            if (done) {
                return true;
            }
        }

        // Screen-level keys. In the player, BACK reaches here only when the controls were hidden.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // BACK on the guide closes it and returns to the player.
                if (state == Screen.PROGRAM_GUIDE) {
                    navigator.hide();
                    state = Screen.PLAYER;
                    done = true;
                } else if (state == Screen.DVR) {
                    // setDvrVisible(false) already sets PROGRAM_GUIDE; the show callback sets it
                    // again once the guide has appeared.
                    setDvrVisible(false);
                    navigator.show(new Runnable() {
                        @Override
                        public void run() {
                            state = Screen.PROGRAM_GUIDE;
                        }
                    });
                    done = true;
                } else if (state == Screen.VOD) {
                    // Go back to the previous VOD page, if there is one; the first page (null)
                    // is never on the stack, so an emptied stack goes back to it
                    if (!vodFragment.pageStack.isEmpty()) {
                        // Trace: with pageStack [A, B] and B on top, B is popped, then A is popped
                        // and shown; with [A], A is popped and the first page (null) is shown.
                        vodFragment.pageStack.pop();
                        vodFragment.showPage(vodFragment.pageStack.isEmpty() ? null : vodFragment.pageStack.pop());
                        done = true;
                    }
                    if (!done) {
                        // With no earlier page, VOD closes and the guide reopens.
                        setVodVisible(false);
                        navigator.show(new Runnable() {
                            @Override
                            public void run() {
                                state = Screen.PROGRAM_GUIDE;
                            }
                        });
                        done = true;
                    }
                } else if (state == Screen.SEARCH) {
                    setSearchVisible(false);
                    navigator.show(new Runnable() {
                        @Override
                        public void run() {
                            state = Screen.PROGRAM_GUIDE;
                        }
                    });
                    done = true;
                } else if (state == Screen.PLAYER && !stateStack.isEmpty()) {
                    // Returns to the screen pushed by playStream, such as VOD after playing a VOD
                    // item.
                    onScreenSelected(stateStack.pop());
                    done = true;
                }
                // BACK not handled above, such as in the player with an empty stateStack, is left
                // to the framework below.
                break;
            case KeyEvent.KEYCODE_LAST_CHANNEL:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Previous-channel switching applies only to live TV (playbackInfo null), and only
                // when the previous channel differs by reference from the current one and
                // controlsVisible is false. If the previous channel is no longer listed, the key passed
                // on is -1.
                if (state == Screen.PLAYER && playbackInfo == null && previousChannel != null
                        && previousChannel != currentChannel && !playerFragment.controlsVisible) {
                    long channelKey = findChannelKey(previousChannel.getId());
                    // tuneChannel moves currentChannel into previousChannel, so with A current and
                    // B previous, a press tunes B and, once that succeeds, B is current and A
                    // previous, letting the next press swap back.
                    tuneChannel(channelKey, previousChannel);
                    return true;
                }
        }

        // Keys not handled above go to the framework.
        return done || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    @Override
    public void onDestroy() {
        // The data store is static: the guide's listeners leave with the activity, or they would
        // keep it and go on reloading for it.
        TvDataStore.removeListener(TvDataStore.DataType.CHANNELS, channelProvider.reloadListener);
        TvDataStore.removeListener(TvDataStore.DataType.FAVORITE_CHANNELS, channelProvider.reloadListener);
        TvDataStore.removeListener(TvDataStore.DataType.FAVORITE_CHANNELS, sideMenuAdapter.favoritesListener);
        TvDataStore.removeListener(TvDataStore.DataType.PROGRAMS, updater.programsListener);
        super.onDestroy();
    }

    @Override
    public void onLoginSucceeded(String channelId, String mvpdId) {
        // The first event starts a user fetch. Later events hide the OOBE and tune any channel
        // left pending by a failed authorization or by openProviderLogin.
        if (authPending || initialized) {

            setOobeVisible(false);
            // With no pending channel, only the OOBE is hidden.
            if (pendingChannelId != null) {
                //Find assigned stream and play it
                boolean found = false;
                for (Long number : TvDataStore.getChannelNumbers()) {
                    DirecTvChannelVideo channel = TvDataStore.getChannelByNumber(number);
                    if (channel != null && pendingChannelId.equals(channel.getId())) {
                        tuneChannel(number, channel);
                        state = Screen.PLAYER;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    onScreenSelected(Screen.PROGRAM_GUIDE);
                }
                // Cleared whether or not the channel was found, so it is tried only once.
                pendingChannelId = null;
            }
        } else {
            // Set before the fetch starts, so a second event arriving during the fetch already
            // takes the hiding branch.
            authPending = true;
            // The user fetch is given the OOBE fragment and the provider id.
            ServerApi.fetchUser(new UserCallback(oobeFragment, mvpdId));
        }

    }


    /**
     * Live TV gives the tuned channel's info; on-demand media gives the listed channel whose id
     * equals its contentId; on-demand media without a contentId gives null.
     */
    public Channel getCurrentChannelInfo() {
        Channel result = null;
        if (playbackInfo == null) {
            result = channelState.currentChannelInfo;
        } else if (playbackInfo.contentId != null) {
            // findChannelKey returns -1 when no channel has that id, and that key is passed on to
            // the provider as is.
            long channelNumber = findChannelKey(playbackInfo.contentId);
            result = channelProvider.getChannel(channelNumber);
        }
        return result;
    }

    /**
     * For on-demand media builds a one-off Program from its metadata, on channel 0 with genre
     * ENTERTAINMENT; for live TV asks the EPG source for the tuned channel's current program,
     * using key -1 when nothing is tuned.
     */
    public Program getCurrentProgram() {

        long channelNumber = channelState.currentChannelInfo != null ? channelState.currentChannelInfo.id : -1;
        Program result = null;
        if (playbackInfo != null) {
            Long startTimestamp = playbackInfo.startTimestamp;
            Program.Builder builder = new Program.Builder();
            Program program = builder.program;
            program.channelId = 0;
            program.title = playbackInfo.title;
            // The start is startTimestamp and the end adds duration in seconds: a start at 1000000 ms
            // with a 1800 s duration ends at 2800000 ms. Without startTimestamp, both are 0.
            program.startTimeMs = startTimestamp == null ? 0 : startTimestamp;
            program.endTimeMs = startTimestamp != null ? startTimestamp + playbackInfo.duration * 1000 : 0;
            program.description = playbackInfo.description;
            program.genres = GenreUtils.encode("ENTERTAINMENT");
            program.thumbnailUri = playbackInfo.thumbnailUrl;
            // The one thumbnail URL serves as both thumbnail and poster art.
            program.posterArtUri = playbackInfo.thumbnailUrl;
            result = builder.build();
        } else {
            result = updater.getCurrentProgram(channelNumber);

        }

        return result;
    }

    /**
     * Order matters: hiding VOD and DVR sets state to PROGRAM_GUIDE, so PLAYER is set after both.
     * Setting playbackInfo marks playback as on-demand, which turns off the previous-channel key
     * and changes what the current channel and program calls return.
     */
    public void playStream(MediaMetadata mediaInfo) {
        playbackInfo = mediaInfo;
        // Starts at the metadata's own startTime.
        playerFragment.loadMedia(mediaInfo, mediaInfo.startTime, true);
        setVodVisible(false);
        setDvrVisible(false);
        state = Screen.PLAYER;

        channelBanner.setPinned(true);
        showChannelBanner();

        // contentKind 1 makes back return to VOD and 0 returns to DVR. Any other value pushes
        // nothing.
        if (mediaInfo.contentKind == 1) {
            stateStack.push(Screen.VOD);
        } else if (mediaInfo.contentKind == 0) {
            stateStack.push(Screen.DVR);
        }


    }

    /**
     * Sets up the switch at once, with the guide hidden, the banner shown and the progress bar on,
     * and loads the stream only when authorization answers. With A playing, a failed tune of B
     * leaves previousChannel and currentChannel both A, so the previous-channel key stays off
     * until a later tune succeeds.
     */
    public void tuneChannel(long channelNumber, final DirecTvChannelVideo channel) {
        playbackInfo = null;
        previousChannel = currentChannel;
        navigator.hide();

        // Set before authorization, so the channel info names the requested channel even if
        // authorization then fails.
        channelState.currentChannelInfo = channelProvider.getChannel(channelNumber);

        showChannelBanner();

        playerFragment.progressBar.setVisibility(View.VISIBLE);
        MediaAuthorizer.authorize(this, channel.getId(), new PlaybackCallback() {
            @Override
            public void onPlaybackReady(PlaybackResponse response) {
                if (response != null) {
                    //Create playable item
                    MediaMetadata mediaInfo = MediaDialogs.createLiveMedia(channel, response);
                    // Live media starts at position 0.
                    playerFragment.loadMedia(mediaInfo, 0, true);
                    // The saved id and time feed onReset's choice on a later start.
                    PreferenceManager.getDefaultSharedPreferences(AndroidTVActivity.this).edit().putString("lastTuned", channel.getId()).apply();
                    lastTunedTime = System.currentTimeMillis();
                    pendingChannelId = null;
                    // The only place currentChannel changes.
                    currentChannel = channel;
                } else {
                    // A null response leaves the channel pending, so onLoginSucceeded can tune it once
                    // the user is authorized.
                    pendingChannelId = channel.getId();
                    playerFragment.progressBar.setVisibility(View.INVISIBLE);
                    // The guide comes back unless a provider sign-in took the screen.
                    if (state != Screen.OOBE) {
                        onScreenSelected(Screen.PROGRAM_GUIDE);
                    }
                }
            }
        });

    }

    /**
     * Any user input while the guide is shown restarts its auto-hide timer; navigator is null
     * until onCreate builds it.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (navigator != null && navigator.visible) {
            navigator.resetAutoHide();
        }
    }

    /**
     * A provider with a login URL opens the OOBE's existing loginFragment, put on the back stack
     * as "MVPDpicker" so back returns to the picker; one without a URL gets a fresh provider
     * selector with no back-stack entry.
     */
    @Override
    public void onMvpdSelected(Mvpd mvpd) {
        Analytics.logMvpdSelected(mvpd.getId());
        FrameLayout contentFrame = oobeFragment.fragmentContainer;
        if (contentFrame != null) {
            // Old views in the container are cleared before the replace.
            contentFrame.removeAllViews();
        }
        FragmentManager childFragmentManager = oobeFragment.getChildFragmentManager();
        if (mvpd.getLoginUrl() != null) {
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, oobeFragment.loginFragment)
                    .addToBackStack("MVPDpicker").commitAllowingStateLoss();
            // The provider is set after the commit is only scheduled, since the transaction runs
            // later, not within this call.
            oobeFragment.loginFragment.setProvider(mvpd);
        } else {
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, new MvpdSelectorFragment())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * A login failure shows a toast, hides the OOBE and falls back to the guide.
     */
    @Override
    public void onLoginFailed(String message) {
        ToastHelper.show(this, getString(R.string.unable_to_authorize), Toast.LENGTH_LONG);
        setOobeVisible(false);
        onScreenSelected(Screen.PROGRAM_GUIDE);
    }

    /**
     * Shows the OOBE, with state OOBE, which keeps tuneChannel's failure path from opening the
     * guide over it, and fills it with a login form or a provider picker. With an mvpdId, a new
     * LoginFragment gets a provider built from the three arguments; without one, the picker is
     * shown.
     */
    @Override
    public void openProviderLogin(String mvpdId, String channelId, String loginUrl) {
        navigator.hide();
        setOobeVisible(true);
        FrameLayout contentFrame = oobeFragment.fragmentContainer;
        if (contentFrame != null) {
            contentFrame.removeAllViews();
        }
        FragmentManager childFragmentManager = oobeFragment.getChildFragmentManager();
        if (mvpdId != null) {
            oobeFragment.loginFragment = new LoginFragment();
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, oobeFragment.loginFragment)
                    .addToBackStack("MVPDpicker").commitAllowingStateLoss();
            LoginFragment loginFragment = oobeFragment.loginFragment;
            loginFragment.provider = new Mvpd();
            loginFragment.provider.setId(mvpdId);
            loginFragment.provider.setChannelId(channelId);
            loginFragment.provider.setLoginUrl(loginUrl);
        } else {
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, new MvpdSelectorFragment())
                    .commitAllowingStateLoss();
        }
        // Kept so the channel is tuned once login completes through onLoginSucceeded.
        pendingChannelId = channelId;
    }

    /**
     * Showing sets state to OOBE; hiding leaves state to the caller, and also hides the progress
     * indicator and suspends the loading video.
     */
    public final void setOobeVisible(boolean visible) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        // No fade-out: one still running when openProviderLogin shows this again would hide it at its end.
        trans.setCustomAnimations(android.R.animator.fade_in, 0);
        oobeFragment.loadingVideo.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            oobeFragment.progressIndicator.setVisibility(View.GONE);
            oobeFragment.loadingVideo.suspend();
        }
        if (visible) {
            trans.show(oobeFragment);
            state = Screen.OOBE;
        } else if (oobeFragment != null) {
            trans.hide(oobeFragment);
        }
        trans.commitAllowingStateLoss();
    }
}
