/*
 * Runs a remote-driven TV app in one activity: it starts on an onboarding (OOBE) fragment, loads
 * guide data on background threads, and then moves between the player, a program guide overlay,
 * and DVR, VOD and search fragments. The `screen` field records which of these is current, and key
 * handling, back handling and tuning all branch on it. Tuning resolves a playback response
 * asynchronously, starts the player and stores the channel id under "lastTuned" so that
 * restoreLastChannel can tune it again on a later start. Channel lookups all go through the static
 * ChannelStore, and the fields are only usable once onCreate has assigned them.
 */
package com.milefen.android.refplayer;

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
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Mvpd;
import com.obtera.milefen.common.model.PlaybackResponse;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;
import com.milefen.android.androidtv.AndroidTVOobeFragment;
import com.milefen.android.androidtv.DvrFragment;
import com.milefen.android.androidtv.livetv.FitzyChannelBannerView;
import com.milefen.android.refplayer.mediaplayer.PlayerFragment;

import app.livetv.base.common.ToastUtils;
import app.livetv.base.data.ChannelEntry;
import app.livetv.base.data.Program;
import app.livetv.base.overlay.OverlayController;
import app.livetv.base.overlay.ProgramDataSource;
import app.livetv.base.util.Genres;
import app.main.core.Analytics;
import app.main.core.ApiClient;
import app.main.core.AppConfig;
import app.main.core.OobeCallbacks;
import app.main.core.PlaybackCallback;
import app.main.core.PlaybackResolver;
import app.main.core.player.MainCallbacks;
import app.main.core.player.media.VideoInfo;
import app.main.core.player.tasks.RecordingPlaybackCallback;
import app.main.core.player.tasks.RestartPlaybackTask;
import app.main.core.tv.LoadLoginUrlTask;
import app.main.core.tv.MvpdLoginFragment;
import app.main.core.tv.NoLoginFragment;
import app.main.core.tv.OobeAuthCallback;
import app.main.core.tv.OobeLoaderTask;
import app.main.core.tv.ScreenNavigator;
import app.main.core.tv.VodFragment;
import app.main.core.tv.guide.ChannelListManager;
import app.main.core.tv.guide.ChannelStore;
import app.main.core.tv.guide.DataLoader;
import app.main.core.tv.guide.EpgSource;
import app.main.core.tv.guide.GuideListener;
import app.main.core.tv.guide.GuideSettings;
import app.main.core.tv.search.SearchFragment;

import java.util.Iterator;
import java.util.LinkedList;

public class AndroidTVActivity extends Activity
                               implements ScreenNavigator,
        OobeCallbacks,
        MainCallbacks {

    /**
     * Many paths assign this directly, for example to PLAYER after a tune, without calling
     * setScreen. setScreen trusts it to know which fragment to tear down, so it must track what is
     * really on screen.
     */
    public Screen        screen               = Screen.OOBE;
    /**
     * Copied into channelListManager, and used to register or unregister the favorites observer,
     * each time setScreen switches to the guide.
     */
    public boolean       favoritesOnly        = false;
    /**
     * Set by the first onAuthSuccess call, which starts the account load; later calls see it and
     * finish login instead.
     */
    public boolean       loginStarted         = false;
    /**
     * Set once by onPlaybackReady. After that, onStart restores the last channel on every return
     * to the activity.
     */
    public boolean       initialized          = false;
    /**
     * Channel to tune once authorization succeeds. A failed playback resolution also sets it, and
     * a successful tune clears it.
     */
    public String        pendingChannelId     = null;
    /**
     * Non-null while a recording plays. It makes getCurrentProgram and buildNowPlayingInfo read
     * from the recording, and it disables the previous-channel key.
     */
    public Recording     currentRecording     = null;
    /**
     * Wall-clock time in milliseconds of the last successful tune. It starts at 0, so the first
     * restoreLastChannel call always passes its 60-second check.
     */
    public long          lastTuneTime         = 0;
    /**
     * Pending hide callback posted on the banner, kept so a newer showBannerTemporarily call can
     * cancel it.
     */
    public Runnable      hideBannerTask       = null;

    /**
     * Channel that was current before the latest tuneChannel call, used by the Left and
     * last-channel keys.
     */
    public DirecTvChannelVideo previousChannel;
    public ChannelListManager channelListManager;
    public EpgSource epgSource;
    public DataLoader dataLoader;

    public AndroidTVOobeFragment oobeFragment;
    public PlayerFragment player;

    public FitzyChannelBannerView channelBanner;

    /**
     * Time of the first Back press on the player, which starts the 10-second window for confirming
     * exit.
     */
    public long lastBackPressTime = 0L;

    /**
     * Only assigned when a playback response arrives, so a failed tune leaves it on the earlier
     * channel.
     */
    public DirecTvChannelVideo currentChannel;

    public OverlayController overlayController;
    public SearchFragment searchFragment;

    public AndroidTVActivity() {
        new LinkedList<>();
    }

    /**
     * Adds the same searchFragment instance each time, under tag "SEARCH". Hiding removes whatever
     * fragment holds that tag and sets the screen to the guide.
     */
    public void setSearchVisible(boolean visible) {

        // Returning here keeps the search fragment from being added again when search is already
        // showing.
        if(screen == Screen.SEARCH && visible)
            return;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.animator
                        .fade_in,
                        android.R.animator.fade_out);

        if(visible) {
            fragmentTransaction.add(R.id.recordingsBrowserFragment, searchFragment,
                    "SEARCH");
            screen = Screen.SEARCH;
        } else {

            Fragment fragment = fragmentManager.findFragmentByTag("SEARCH");

            if(fragment != null)
                fragmentTransaction.remove(fragment);

            screen = Screen.PROGRAM_GUIDE;

        }

        // Commits even after the activity's state has been saved, so a late call does not throw;
        // the change may be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();

    }

    public final void setOobeVisible(boolean visible) {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in,
                        android.R.animator.fade_out);

        // The intro video is shown or hidden along with the fragment, and it is suspended when
        // hidden so it stops using the decoder.
        oobeFragment.introVideo.setVisibility(visible ? View.VISIBLE : View.GONE);

        if(!visible) {
            oobeFragment.overlayView.setVisibility(View.GONE);
            oobeFragment.introVideo.suspend();
        }

        // Hiding leaves `screen` unchanged, so the caller must set the next screen itself.
        if (visible) {
            fragmentTransaction.show(oobeFragment);
            screen = Screen.OOBE;
        } else {
            if (oobeFragment != null) {
                fragmentTransaction.hide(oobeFragment);
            }
        }

        fragmentTransaction
                .commitAllowingStateLoss();

    }

    public final void setDvrVisible(boolean visible) {

        if(screen == Screen.DVR && visible)
            return;

        // The plan check also runs for hide requests, so for an account without a DVR plan a hide
        // call shows the dialog and leaves the fragment and `screen` unchanged.
        if(! ApiClient.account.isHasDvrPlan()) {
            MediaDialogs.showDvrPlanRequired(this);
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.animator
                        .fade_in,
                        android.R.animator.fade_out);

        if(visible) {
            // A new DvrFragment is created for each showing; hiding removes it by its "DVR" tag.
            fragmentTransaction.add(R.id.recordingsBrowserFragment, new DvrFragment(),
                    "DVR");
            screen = Screen.DVR;
        } else {

            Fragment fragment = fragmentManager.findFragmentByTag("DVR");

            if(fragment != null)
                fragmentTransaction.remove(fragment);

            screen = Screen.PROGRAM_GUIDE;

        }

        fragmentTransaction.commitAllowingStateLoss();

    }

    public final void setVodVisible(boolean visible) {

        if(screen == Screen.VOD && visible)
            return;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.animator
                        .fade_in,
                        android.R.animator.fade_out);

        if(visible) {
            // A new VodFragment is created for each showing; hiding removes it by its "VOD" tag.
            fragmentTransaction.add(R.id.recordingsBrowserFragment, new VodFragment(), "VOD");
            screen = Screen.VOD;
        } else {

            Fragment fragment = fragmentManager.findFragmentByTag("VOD");

            if(fragment != null)
                fragmentTransaction.remove(fragment);

            screen = Screen.PROGRAM_GUIDE;

        }

        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void setScreen(Screen screen) {

        // Screen we're switching away from
        if(screen != this.screen) {

            // Tears down the old screen before showing the new one. PLAYER and OOBE have no case
            // here, so nothing is hidden when leaving them.
            switch (this.screen) {
                case DVR:
                    setDvrVisible(false);
                    break;
                case VOD:
                    setVodVisible(false);
                    break;
                case SEARCH:
                    setBannerVisible(false);
                    setSearchVisible(false);
                    break;
                case PROGRAM_GUIDE:
                    overlayController.hide();
                    break;
            }

        }

        // Set visibility of new screen
        switch(screen) {
            // DVR, VOD and SEARCH set `screen` inside their set*Visible methods. Passing PLAYER or
            // OOBE only runs the teardown above and leaves `screen` unchanged.
            case DVR:
                setDvrVisible(true);
                break;
            case VOD:
                setVodVisible(true);
                break;
            case SEARCH:
                setSearchVisible(true);
                break;
            case PROGRAM_GUIDE:
                channelListManager.favoritesOnly = favoritesOnly;

                // The observer is registered only while the guide is filtered to favorites, so
                // changes to the favorites list refresh the guide only in that mode.
                if (favoritesOnly)
                    ChannelStore.register(ChannelStore.Event.FAVORITE_CHANNELS,
                                    channelListManager.favoritesObserver);
                else
                    ChannelStore.unregister(ChannelStore.Event.FAVORITE_CHANNELS,
                                    channelListManager.favoritesObserver);

                channelListManager.refresh();

                // When the overlay is already open, showing it again is skipped and only the
                // assignment below marks the guide as current.
                if (!overlayController.showing) {
                    overlayController.show(new Runnable() {
                        @Override
                        public void run() {
                            AndroidTVActivity.this.screen = Screen
                                            .PROGRAM_GUIDE;
                        }
                    });
                }

                this.screen = screen;

                break;
        }

    }

    /**
     * Chooses the start screen: within 60 seconds of the last tune it just opens the guide;
     * otherwise it tunes the saved channel if it still exists in ChannelStore, else it opens the
     * guide.
     */
    @Override
    public void restoreLastChannel() {
        // Restore last tuned channel if applicable
        String lastTunedId = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("lastTuned", null);

        // Example: if the last tune happened at 100000 ms and now is 150000 ms, then 160000 is
        // greater than 150000, so the channel is not tuned again and the guide opens.
        if ((lastTuneTime + 60000) <= System.currentTimeMillis() &&
                lastTunedId != null) {

            boolean found = false;
            Iterator<Long> iter = ChannelStore.getChannelKeys().iterator();

            // Linear scan over all keys. The first channel whose id equals the saved id is tuned.
            while (iter.hasNext()) {

                long key = iter.next();
                DirecTvChannelVideo video = ChannelStore.getChannel(key);
                if (lastTunedId.equals(video.getId())) {
                    tuneChannel(key, video);
                    // Set directly rather than through setScreen, so no screen teardown runs here.
                    screen     = Screen.PLAYER;
                    found = true;
                    break;
                } // if

            } // while

            if(!found)
                setScreen(Screen.PROGRAM_GUIDE);

            return;
        } // if

        setScreen(Screen.PROGRAM_GUIDE);
    }

    /**
     * Shows the channel banner and hides it again after eight seconds.
     */
    public final void showBannerTemporarily() {
        setBannerVisible(true);

        // Cancels the earlier hide timer, so repeated calls always give the banner a full eight
        // seconds from the latest call.
        if (hideBannerTask != null) {
            channelBanner.removeCallbacks(hideBannerTask);
            hideBannerTask = null;
        }

        hideBannerTask = new Runnable() {
            @Override
            public void run() {
                channelBanner.setVisibility(View.GONE);
            }
        };
        channelBanner.postDelayed(hideBannerTask, 8000);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Any key or touch while the guide overlay is open restarts its auto-hide timer.
        if(overlayController != null && overlayController.showing)
            overlayController.resetHideTimeout();
    }

    @Override
    public void onPlaybackReady() {

        // Runs only the first time: reads the stored favorites-only flag before restoreLastChannel
        // may open the guide with it, then hides the OOBE.
        if (!initialized) {
            favoritesOnly = ChannelStore.isFavoritesOnly();

            restoreLastChannel();
            setOobeVisible(false);
            initialized = true;
        }
    }

    /**
     * Linear scan of ChannelStore keys, returning -1 when no channel has the id; a null id throws
     * at the equals call.
     */
    public final long findChannelKeyById(String channelId) {
        for (long key : ChannelStore.getChannelKeys()) {
            if (channelId.equals(ChannelStore.getChannel(key).getId())) {
                return key;
            }
        }

        return -1L;
    }

    /**
     * While a recording plays, looks up the guide entry of the recording's channel; a channel
     * missing from the store passes -1 to getEntry.
     */
    public ChannelEntry getCurrentProgram() {

        if(currentRecording != null)
            return channelListManager.getEntry(
                    findChannelKeyById( currentRecording.getChannelId() ) );

        return epgSource.selectedEntry;

    }

    /**
     * The banner is inflated late in onCreate, so calls made before that do nothing. Its content
     * is refreshed before each visibility change.
     */
    public void setBannerVisible(boolean visible) {
        if (channelBanner != null) {

            channelBanner.update(true);

            if (visible) {
                channelBanner.setVisibility(View.VISIBLE);
            } else {
                channelBanner.setVisibility(View.GONE);
            }
        }

    }

    // SELECTING MVPD //

    @Override
    public void onAuthSuccess(String mvpdId, String token) {

        // The first call, when neither flag is set, only starts the account load with the token.
        // Later calls hide the OOBE and tune the channel saved by onMvpdSelected.
        if (loginStarted || initialized) {
            boolean found = false;
            setOobeVisible(false);

            if (pendingChannelId != null) {
                // The loop does not break, so if several channels share the id each one is tuned
                // and the last call's result wins.
                for (long key : ChannelStore.getChannelKeys()) {
                    DirecTvChannelVideo video = ChannelStore.getChannel(key);
                    if (pendingChannelId.equals(video.getId())) {
                        tuneChannel(key, video);
                        screen = Screen.PLAYER;
                        found = true;
                    }
                }

                // Only runs when a channel was pending; with no pending id the screen is left as
                // it is.
                if(!found)
                    setScreen(Screen.PROGRAM_GUIDE);

                pendingChannelId = null;
            }
        }
        else {
            loginStarted = true;
            ApiClient.loadAccount(new OobeAuthCallback(oobeFragment, token));
        }

    }

    @Override
    public void onMvpdPicked(Mvpd mvpd) {
        Analytics.logMvpd(mvpd.getId());

        // Old views in the OOBE container are cleared before the child fragment is replaced.
        FrameLayout container = oobeFragment.container;
        if (container != null) {
            container.removeAllViews();
        }

        FragmentManager childFragmentManager = oobeFragment.getChildFragmentManager();

        // Providers with a login URL get the login fragment, pushed on the back stack as
        // "MVPDpicker" so Back returns to the picker. The others get a NoLoginFragment with no
        // back stack entry.
        if (mvpd.getLoginUrl() != null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, oobeFragment.loginFragment)
                    .addToBackStack("MVPDpicker")
                    .commitAllowingStateLoss();
            oobeFragment.loginFragment.loadMvpd(mvpd);
        } else {
            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, new NoLoginFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onAuthError(String errorMsg) {
        // On failure the user gets a toast and the guide, without retrying login.
        ToastUtils.show(this, getString(R.string.unable_to_authorize), Toast.LENGTH_LONG);
        setOobeVisible(false);
        setScreen(Screen.PROGRAM_GUIDE);
    }

    @Override
    public void onMvpdSelected(String mvpdId, String channelId,
                               String loginUrl) {

        // Load up corresponding MVPD fragment from OOBE
        setOobeVisible(true);

        FrameLayout container = oobeFragment.container;
        if (container != null) {
            container.removeAllViews();
        }

        FragmentManager childFragmentManager = oobeFragment.getChildFragmentManager();

        // The choice depends on mvpdId only; a null loginUrl with a non-null id still opens the
        // login fragment.
        if (mvpdId != null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, oobeFragment.loginFragment)
                    .addToBackStack("MVPDpicker")
                    .commitAllowingStateLoss();

            MvpdLoginFragment loginFragment = oobeFragment.loginFragment;
            loginFragment.mvpd = new Mvpd();
            loginFragment.mvpd.setId(mvpdId);
            loginFragment.mvpd.setChannelId(channelId);
            loginFragment.mvpd.setLoginUrl(loginUrl);
            // Posted to the login view's queue, so the URL loads after the current UI work
            // finishes instead of inside this call.
            loginFragment.loginView.post(new LoadLoginUrlTask(loginFragment, loginUrl));
        } else {
            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, new NoLoginFragment())
                    .commitAllowingStateLoss();
        }

        // Saved so the later onAuthSuccess call can tune this channel.
        pendingChannelId = channelId;
    }

    @Override
    public void onBackPressed() {
        // Back exits at once on every screen except the player. On the player, the first press
        // shows a prompt and a second press within 10 seconds exits.
        if (screen != Screen.PLAYER) {
            super.onBackPressed();
        } else if (System.currentTimeMillis() - lastBackPressTime < 10000L) {
            super.onBackPressed();
        } else {
            // Ask for a second press before leaving the player
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.show(this, getString(R.string.back_press_prompt), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate UI
        setContentView(R.layout.activity_android_tv);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Forces "show_guide_partial" to false on every launch before the guide objects are
        // created.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("show_guide_partial", false)
                .apply();

        // dataLoader, channelListManager and epgSource must exist before the overlay controller is
        // built, because it receives all three.
        dataLoader = new DataLoader(this);

        channelListManager = new ChannelListManager(this);

        epgSource = new EpgSource(this);

        GuideListener guideListener =
                new GuideListener(this);

        // After the guide finishes loading, a user still on the guide is treated as back on the
        // player.
        Runnable afterProgramGuideLoadedTask =
                new Runnable() {
                    @Override
                    public void run() {
                        if (screen == Screen.PROGRAM_GUIDE) {
                            screen = Screen.PLAYER;
                        }
                    }
                };

        // Create overlay controller
        overlayController = new OverlayController(this, epgSource,
                new ProgramDataSource(null, channelListManager,
                        dataLoader, null, null),
                new GuideSettings(),
                null,
                afterProgramGuideLoadedTask,
                guideListener,
                true);


        // One SearchFragment is created here and reused by every setSearchVisible(true) call.
        searchFragment = new SearchFragment();

        // Set listener for search orb
        overlayController.titleView.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScreen(Screen.SEARCH);
            }
        });

        // Load data off the main thread
        Runnable loaderTask = new Runnable() {
            @Override
            public void run() {
                dataLoader.load();
            }
        };

        // The guide data loads on its own thread, and nothing here waits for it to finish.
        Thread loaderThread = new Thread(loaderTask);
        loaderThread.start();

        // Get UI components
        FragmentManager fragmentManager = getFragmentManager();

        // Player and OOBE fragments come from the layout, so setContentView must run first.
        player  = (PlayerFragment) fragmentManager.findFragmentById(
                                                        R.id.playerFragment);
        oobeFragment = (AndroidTVOobeFragment) fragmentManager.findFragmentById(
                                                    R.id.oobeFragment);

        // The app opens on the OOBE, which stays until onPlaybackReady or an auth callback hides
        // it.
        setOobeVisible(true);

        new Thread(new OobeLoaderTask(oobeFragment)).start();

        // Initialize rest of app
        ApiClient.init(this);
        AppConfig.init(this, true);
        Analytics.setProperty("deviceType", "TV");

        // Load channel banner
        FrameLayout sceneContainer = (FrameLayout) findViewById(R.id.scene_container);

        // Inflated without attaching, so the layout parameters come from sceneContainer, and then
        // added as the top child of that container.
        channelBanner = (FitzyChannelBannerView)
                            getLayoutInflater().inflate(R.layout.channel_banner,
                                                            sceneContainer,false);
        sceneContainer.addView(channelBanner);

        h.i.b.b.m1.m_2.a_4 = 0;

    }

    /**
     * On the player, keys are handled first as playback controls; any key left unhandled falls
     * through to the Back, previous-channel and default handling below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Player-related key events
        if(screen == Screen.PLAYER) {
            // Each case sets this to false when it does not apply, so the key can still reach the
            // shared handling below.
            boolean handled = true;

            switch (keyCode) {
                // With the controls hidden, Back on the player falls through. No Back branch below
                // matches PLAYER, so it reaches the default handling and onBackPressed's
                // double-press check.
                case KeyEvent.KEYCODE_BACK:
                    // Back first hides the player controls
                    if (player.controlsVisible)
                        player.setControlsVisible(false);
                    else
                        handled = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_MENU: {
                    // Up and Down with the controls visible are left for focus movement inside the
                    // controls. Menu always opens the guide.
                    if (keyCode != KeyEvent.KEYCODE_MENU && player.controlsVisible) {
                        handled = false;
                        break;
                    }

                    // Open the program guide
                    Activity activity = player.getActivity();
                    // The player's activity is this activity, so the guide opens through this
                    // activity's own setScreen.
                    if (activity instanceof ScreenNavigator)
                        ((ScreenNavigator) activity).setScreen(Screen.PROGRAM_GUIDE);
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    // Toggle playback, or restart it from the beginning
                    PlayerFragment.PlaybackState state = player.playbackState;
                    // Branches on the declaration order of PlaybackState, so reordering that enum
                    // changes which branch runs. Other ordinals leave playback alone but still
                    // refresh the button.
                    if (state != null) {
                        int ordinal = state.ordinal();
                        if (ordinal == 0) {
                            player.playbackState = PlayerFragment.PlaybackState.PAUSED;
                            player.mediaPlayer.setPlayWhenReady(false);
                        } else if (ordinal == 1) {
                            if (player.playbackLocation.ordinal() == 0) {
                                player.mediaPlayer.setPlayWhenReady(true);
                                player.playbackState = PlayerFragment.PlaybackState.PLAYING;
                                player.updatePlaybackLocation(PlayerFragment.PlaybackLocation.LOCAL);
                            }
                        } else if (ordinal == 3 && player.playbackLocation.ordinal() == 0) {
                            player.loadingIndicator.setVisibility(View.VISIBLE);
                            // The restart task runs on its own thread while the seek to the start
                            // and the play request happen right away on the UI thread.
                            new Thread(new RestartPlaybackTask(player, false)).start();
                            player.mediaPlayer.seekTo(0L);
                            player.mediaPlayer.setPlayWhenReady(true);
                            player.playbackState = PlayerFragment.PlaybackState.PLAYING;
                            player.updatePlaybackLocation(PlayerFragment.PlaybackLocation.LOCAL);
                        }
                        player.updatePlayPauseButton(player.playbackState);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    player.rewind();
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    player.fastForward();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (player.playbackState == PlayerFragment.PlaybackState.PAUSED) {
                        player.playbackState = PlayerFragment.PlaybackState.PLAYING;
                        player.mediaPlayer.setPlayWhenReady(true);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (player.playbackState == PlayerFragment.PlaybackState.PLAYING) {
                        player.playbackState = PlayerFragment.PlaybackState.PAUSED;
                        player.mediaPlayer.setPlayWhenReady(false);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Example: with the controls hidden on a stream that cannot seek, Left is not
                    // handled here, so it reaches the previous-channel check below.
                    if (player.canSeek && !player.playbackInfo.atStart
                            && (!player.controlsVisible || player.seekBarFocused))
                        player.rewind();
                    else
                        handled = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (player.canSeek
                            && (!player.controlsVisible || player.seekBarFocused))
                        player.fastForward();
                    else
                        handled = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    // Center and A are always consumed, even when the controls are already
                    // showing.
                    if (!player.controlsVisible)
                        player.setControlsVisible(true);
                    break;
                default:
                    handled = false;
                    break;
            }

            if (handled)
                return true;
        }

        boolean consumed = false;

        // Back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the guide closes the overlay and returns to the player without calling
            // setScreen.
            if(screen == Screen.PROGRAM_GUIDE) {
                overlayController.hide();
                screen     = Screen
                                    .PLAYER;
                consumed = true;
            } else if(screen == Screen.DVR) {
                // Each overlay screen closes on Back and reopens the guide overlay; `screen`
                // becomes PROGRAM_GUIDE only when the show callback runs.
                setDvrVisible(false);

                overlayController.show(new Runnable() {
                    @Override
                    public void run() {
                        AndroidTVActivity.this.screen = Screen
                                .PROGRAM_GUIDE;
                    }
                } );

                consumed = true;
            } else if(screen == Screen.VOD) {
                setVodVisible(false);

                overlayController.show(new Runnable() {
                    @Override
                    public void run() {
                        AndroidTVActivity.this.screen =Screen
                                .PROGRAM_GUIDE;
                    }
                } );

                consumed = true;
            } else if(screen == Screen.SEARCH) {
                setSearchVisible(false);

                overlayController.show(new Runnable() {
                    @Override
                    public void run() {
                        AndroidTVActivity.this.screen = Screen
                                .PROGRAM_GUIDE;
                    }
                } );

                consumed = true;
            }
        }

        // Left or the last-channel key returns to the previous channel
        boolean isLastChannelKey = keyCode == KeyEvent.KEYCODE_LAST_CHANNEL;
        // Previous-channel switching only happens for live TV with the controls hidden and a
        // different previous channel. Example: if tuning channel B from A fails, previous and
        // current are both A, so the key does nothing.
        if ( (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                isLastChannelKey) &&
                    screen == Screen.PLAYER &&
                    currentRecording == null &&
                    previousChannel != null &&
                    previousChannel != currentChannel &&
                    !player.controlsVisible) {
            // If the previous channel has left ChannelStore, its key is looked up as -1 and passed
            // on as is.
            tuneChannel(findChannelKeyById(previousChannel.getId()),
                    previousChannel);
            return true;
        }

        if(consumed || super.onKeyDown(keyCode, event))
            return true;

        return false;
    }

    public void tuneChannel(long key, final DirecTvChannelVideo channelVideo) {

        // Tuning always leaves recording mode, and the previous channel is recorded before the new
        // tune even starts.
        currentRecording = null;
        previousChannel = currentChannel;
        overlayController.hide();

        // Show program details
        ChannelEntry program =
                channelListManager.getEntry(key);
        // From here getCurrentProgram returns this entry, since currentRecording has just been
        // cleared.
        epgSource.selectedEntry = program;
        showBannerTemporarily();

        // Resolve the playback URL
        player.loadingIndicator.setVisibility(View.VISIBLE);

        // Resolution is asynchronous: the loading indicator stays visible until the callback
        // either starts playback or hides it on failure.
        PlaybackResolver.resolve(this,
                channelVideo.getId(),
                new PlaybackCallback() {
                    @Override
                    public void onResult(PlaybackResponse response) {

                        // A null response keeps the channel id as pending, and currentChannel,
                        // lastTuned and lastTuneTime stay unchanged.
                        if (response != null) {
                            //Start playback
                            VideoInfo videoInfo =
                                    MediaDialogs.createLiveMedia(channelVideo, response);

                            player.play(videoInfo, 0L, true);

                            // Saved so restoreLastChannel can tune this channel the next time the
                            // activity starts.
                            PreferenceManager.getDefaultSharedPreferences(AndroidTVActivity.this)
                                    .edit().putString("lastTuned",
                                    channelVideo.getId()).apply();

                            lastTuneTime = System.currentTimeMillis();

                            pendingChannelId = null;

                            currentChannel = channelVideo;
                        } // if
                        else {
                            pendingChannelId = channelVideo.getId();
                            player.loadingIndicator.setVisibility(View.INVISIBLE);
                        }

                    } // onResult

                } );

    } // tuneChannel

    /* Handles intents to start playback on a specific channel. */
    @Override
    public void onNewIntent(Intent intent) {

        // Intents without a "channel" extra are ignored.
        if (intent.hasExtra("channel")) {
            String channelName = intent.getStringExtra("channel");
            boolean found = false;

            // Search channels for the one whose name matches the value provided
            for (long key : ChannelStore.getChannelKeys()) {
                DirecTvChannelVideo candidate = ChannelStore.getChannel(key);

                // Case-sensitive substring match on the title; the first match in key order wins.
                // For example, "News" would match any title that contains it.
                if (candidate.getTitle().contains(channelName)) {
                    tuneChannel(key, candidate);
                    found = true;
                    break;
                }

            }

            // The screen becomes PLAYER as soon as a match is found, even if playback resolution
            // fails later.
            if(found)
                screen = Screen.PLAYER;

        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Before onPlaybackReady this is skipped, so the first restore happens there. Afterwards
        // every return to the activity restores the channel unless it was tuned in the last 60
        // seconds.
        if (initialized) {
            restoreLastChannel();
        }

    }

    @Override
    public void onDestroy() {
        // The channel store is static, so the favorites observer is removed here to let this
        // activity and its channel list go.
        ChannelStore.unregister(ChannelStore.Event.FAVORITE_CHANNELS,
                        channelListManager.favoritesObserver);
        super.onDestroy();
    }

    public Program buildNowPlayingInfo() {

        long channelKey = -1;

        // With no selected guide entry the key stays -1 for the live lookup.
        if(epgSource.selectedEntry != null)
            channelKey = epgSource.selectedEntry.channelId;

        // A recording gets a Program built from its episode, with channel id 0 and a fixed
        // "ENTERTAINMENT" genre.
        if(currentRecording != null) {
            Recording recording = currentRecording;
            Episode episode = recording.getEpisode();
            Long startTime = Episode
                    .getStartTimestamp(episode);

            Program.Builder builder = new Program.Builder();
            builder.program.channelId = 0L;
            builder.program.title = episode.getTitle();
            builder.program.startTime = startTime;
            // Duration is taken as minutes and converted to milliseconds: a 30-minute episode adds
            // 30 × 60 × 1000 = 1,800,000 ms to the start time. A null start timestamp throws when
            // it is unboxed.
            builder.program.endTime = startTime + episode.getDuration() * 60 * 1000;
            builder.program.description = dataLoader.getDescription(episode);
            builder.program.genres = Genres.encode("ENTERTAINMENT");
            builder.program.posterUrl = episode.getPrimaryImageUrl();
            builder.program.thumbnailUrl = episode.getPrimaryImageUrl();

            return builder.build();
        } else
            return dataLoader.getProgram(channelKey);

    }      // buildNowPlayingInfo

    public void playRecording(Recording recording) {

        currentRecording = recording;

        player.loadingIndicator.setVisibility(View.VISIBLE);
        // A recording that is already playing is stopped before the new one is assigned to the
        // player.
        if (player.currentRecording != null) {
            player.stop();
        }
        player.currentRecording = recording;
        // The recording loads asynchronously; RecordingPlaybackCallback receives the result with
        // this player and recording.
        ApiClient.loadRecording(recording.getId(),
                new RecordingPlaybackCallback(player, recording));

        // Leaves the DVR browser and marks the player as current right away, before the recording
        // has loaded.
        setDvrVisible(false);
        screen = Screen.PLAYER;
        channelBanner.update(true);
        showBannerTemporarily();
    }

} // AndroidTVActivity
