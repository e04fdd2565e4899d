/*
 * Hosts the app's main screens in one fragment container and switches between a loading view,
 * sign-in, provider selection and the channel list through showScreen. Each resume refreshes the
 * signed-in user's ID token. SyncTask then syncs TV data, loads the user and then the session, and
 * the chain ends in goToDefaultScreen, which picks the channel list or provider selection from
 * loggedIn. Notification extras on the activity's intent are acted on only once the channel list
 * is attached, and are removed once handled so they are not replayed. The options menu depends on
 * the current screen and the login fragment's mode, so changes to either call
 * invalidateOptionsMenu.
 */
package com.milefen.android.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.login.LoginManager;
import com.obtera.milefen.common.model.Mvpd;
import com.obtera.milefen.common.model.NotificationInstance;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.User;
import com.milefen.android.R;
import com.milefen.android.mobile.settings.CastPreference;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import ui.util.ToastHelper;
import app.analytics.Analytics;
import app.analytics.LoginHost;
import app.analytics.ApiResponseCallback;
import app.analytics.ApiClient;
import app.analytics.ResultListener;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;
import app.dvr.dialog.AttachTvDialogListener;
import app.dvr.dialog.NoOpCastStateListener;
import app.dvr.dialog.CancelDialogListener;
import app.login.LoadUrlTask;
import app.dvr.dialog.LoginFragment;
import app.dvr.dialog.MvpdSelectionHost;
import app.dvr.dialog.MvpdSelectorFragment;
import app.dvr.dialog.ProgramsLoadCallback;
import app.dvr.dialog.RecordingPlaybackCallback;
import app.auth.browse.VideoTabFragment;
import app.auth.login.AuthModeFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.mediavrog.irr.DefaultRuleEngine;
import net.mediavrog.irr.IrrLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are public, so the listener and callback objects that receive this activity, such as
 * NoOpCastStateListener or RecordingPlaybackCallback, can reach them directly.
 */
public class VideoBrowserActivity extends AppCompatActivity implements MvpdSelectionHost, LoginHost {

    /**
     * Set only when castAvailable is true; every use of castContext and castStateListener in this
     * class is guarded by castAvailable.
     */
    public CastContext castContext;
    public MenuItem mediaRouteMenuItem;
    public CastStateListener castStateListener;

    /**
     * The three screen fragments are created once in onCreate and reused; showScreen swaps them
     * into fragment_container with replace.
     */
    public VideoTabFragment channelListFragment;
    public MvpdSelectorFragment attachMvpdFragment;
    public AuthModeFragment loginFragment;

    /**
     * One provider login fragment is shared by onMvpdSelected and openProviderLogin, so both fill
     * the same instance.
     */
    public LoginFragment providerLoginFragment = new LoginFragment();
    /**
     * The last fragment showScreen put in the container; the LOADING case removes it but keeps the
     * reference.
     */
    public Fragment currentFragment = null;
    /**
     * This class sets loggedIn only in onLoginSucceeded, and nothing here restores it, so a fresh
     * activity starts out false.
     */
    public boolean loggedIn = false;
    public enum Screen {
        LOADING, LOGIN, ATTACH_MVPD, CHANNELLIST
    }
    /**
     * Starts as LOADING and is read by onCreateOptionsMenu and onNewIntent to decide what they may
     * do.
     */
    public Screen screen = Screen.LOADING;
    public String selectedMvpdId = null;
    public boolean showFavorites = false;

    /**
     * Chooses provider selection until a provider login has succeeded, otherwise the channel list;
     * the activity is passed in so inner listeners can call it with an explicit instance.
     */
    public static void goToDefaultScreen(VideoBrowserActivity activity) {
        activity.showScreen(activity.loggedIn ? Screen.CHANNELLIST : Screen.ATTACH_MVPD);
    }

    /**
     * Overwritten in onCreate from the Play services check before any cast call reads it.
     */
    public boolean castAvailable = true;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_browser);

        // Usage counters live in the preferences returned by DefaultRuleEngine.getPreferences
        // rather than the default preferences file.
        SharedPreferences prefs = DefaultRuleEngine.getPreferences(this);

        // Counts this start: with 4 stored, 5 is written back; the first start stores 1.
        int startCount = prefs.getInt("appStarts", 0) + 1;
        int daysUsed = prefs.getInt("daysUsedApp", 1);

        String lastAppStart = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // On the very first start the default is today's own string, so the days counter stays at
        // its default of 1.
        String lastLoadApp = prefs.getString("lastAppStart", lastAppStart);

        // The day is compared as a local yyyy-MM-dd string, so several starts on the same day add
        // one day at most: a stored 3 becomes 4 only on the first start of a new day.
        if(!lastLoadApp.equals(lastAppStart)) {
            daysUsed++;
        }

        prefs.edit().putInt("appStarts", startCount)
                .putString("lastAppStart", lastAppStart)
                .putInt("daysUsedApp", daysUsed)
                .apply();

        // Cast needs Google Play services; any result other than SUCCESS turns all cast wiring
        // off.
        castAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS;

        // ServerApi and ApiClient are set up here, before onResume's refreshLogin issues its first
        // requests.
        ServerApi.init(this);
        ApiClient.configure(this, false);

        attachMvpdFragment = new MvpdSelectorFragment();

        IrrLayout ratingWidget = findViewById(R.id.rating_widget);

        channelListFragment = new VideoTabFragment();

        loginFragment = new AuthModeFragment();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationIcon(R.drawable.actionbar_logo);
        setSupportActionBar(toolbar);

        if(castAvailable) {
            castContext = CastContext.getSharedInstance(this);

            castStateListener = new NoOpCastStateListener(this);

            castContext.addCastStateListener(castStateListener);
        }

        // Favorites visibility uses its own preferences file, read here and written again by the
        // favorites menu toggle.
        SharedPreferences favPrefs = getSharedPreferences("favorites_preference", MODE_PRIVATE);
        showFavorites = favPrefs.getBoolean("show_favorites", false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // On the login screen the menu offers the opposite mode: the signup menu or the login menu
        // depending on loginFragment.mode.
        if(screen == Screen.LOGIN && loginFragment.mode == AuthModeFragment.AuthMode.SIGNUP) {
            getMenuInflater().inflate(R.menu.signup_menu, menu);
            return true;
        }

        if(screen == Screen.LOGIN && loginFragment.mode == AuthModeFragment.AuthMode.LOGIN) {
            getMenuInflater().inflate(R.menu.login_menu, menu);
            return true;
        }

        // Returning false shows no menu on the loading and provider selection screens.
        if(screen != Screen.CHANNELLIST) {
            return false;
        }

        getMenuInflater().inflate(R.menu.browse, menu);

        // Puts the cast button into the browse menu and keeps its item in mediaRouteMenuItem.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        MenuItem favToggle = menu.findItem(R.id.action_show_favorites);
        // The check mark mirrors showFavorites, which survives restarts through
        // favorites_preference.
        favToggle.setChecked(showFavorites);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Kept, so that a notification tapped before the channel list shows is handled there.
        setIntent(intent);
        // Before the channel list is shown, the intent stays as stored by setIntent, and
        // showScreen(CHANNELLIST) handles it later.
        if(screen == Screen.CHANNELLIST) {
            if(handleNotificationIntent(intent)) {

                // Clearing the handled extras keeps a later showScreen(CHANNELLIST) from acting on
                // the same notification twice.
                intent.removeExtra("action");
                intent.removeExtra("media");
                intent.removeExtra("title");
                intent.removeExtra("body");
                intent.removeExtra("url");
            }
        }
    }

    /**
     * Returns true when the notification counts as handled, which tells callers to clear its
     * extras. Returns false for an intent without an action and for action types not listed below,
     * leaving the extras in place.
     */
    public final boolean handleNotificationIntent(Intent intent) {
        NotificationInstance.Action.Type type = (NotificationInstance.Action.Type)intent.getSerializableExtra("action");
        if(type == null) {
            return false;
        }

        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        String action = type.toString();

        // Analytics is best effort: a JSONException from building the properties skips tracking
        // without stopping the action.
        try {
            JSONObject properties = new JSONObject();
            properties.put("title", title);
            properties.put("body", body);
            properties.put("action", action);
            Analytics.track("notification_clicked", properties);
        } catch (JSONException ignored) {
        }

        switch(type) {
            case WATCH_RECORDING:
                Recording recording = (Recording)intent.getSerializableExtra("recording");

                // Only a recording extra makes this case count as handled; without it the extras
                // stay on the intent.
                boolean playbackRequested = false;

                if (recording != null) {
                    // Playback details are fetched asynchronously, and RecordingPlaybackCallback
                    // gets both this activity and the recording for the reply.
                    ServerApi.fetchRecordingPlayback(recording.getId(), new RecordingPlaybackCallback(this, recording));
                    playbackRequested = true;
                }

                return playbackRequested;

            case WATCH_CHANNEL:
                String channelId = intent.getStringExtra("channelId");
                if(channelId != null) {
                    // The channel list plays it, so the live tab comes first.
                    channelListFragment.bottomNav.setSelectedItemId(R.id.tab_livetv);
                    // Runs the tab switch's pending child transactions so that contentFragment is
                    // in place before playChannel is called on it.
                    channelListFragment.getChildFragmentManager().executePendingTransactions();
                    channelListFragment.contentFragment.playChannel(channelId, null);
                }
                // Counted as handled even without a channelId, so the extras are cleared either
                // way.
                return true;

            case LAUNCH_URL:

                String url = intent.getStringExtra("url");

                if(url != null) {
                    // The page opens in a Custom Tab with the default share item turned off.
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.intent.putExtra(CustomTabsIntent.EXTRA_DEFAULT_SHARE_MENU_ITEM, false);
                    // The target and the current ApiClient.authToken are each passed through
                    // Uri.encode, so characters such as & or = in them stay inside their own query
                    // parameters.
                    customTabsIntent.intent.setData(Uri.parse("https://api.tvservice.example/firebaseAuth?url=" + Uri.encode(url) + "&auth=" + Uri.encode(ApiClient.authToken)));
                    startActivity(customTabsIntent.intent, customTabsIntent.startAnimationBundle);
                }

                return true;

            case VIEW_DVR:
            case VIEW_LIVETV:
                // VIEW_DVR selects the DVR tab and VIEW_LIVETV selects the live TV tab; both count
                // as handled.
                int tabId = type == NotificationInstance.Action.Type.VIEW_DVR ? R.id.tab_dvr : R.id.tab_livetv;
                channelListFragment.bottomNav.setSelectedItemId(tabId);
                return true;

        }

        return false;
    }

    public void showScreen(Screen screen) {
        // A login's or a session's answer can come after the activity is gone; it shows nothing.
        if (isDestroyed()) {
            return;
        }

        // The loading view is hidden for every screen, and the LOADING case below shows it again.
        findViewById(R.id.loading_container).setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();

        boolean isChannelList = screen == Screen.CHANNELLIST;

        // Leaving the channel list dismisses any progress dialog its content fragment still shows.
        if(!isChannelList) {
            ProgressDialog dialog = channelListFragment.contentFragment.progressDialog;
            if(dialog != null) {
                dialog.dismiss();
            }
        }

        FragmentTransaction transaction = fm.beginTransaction();

        switch (screen) {
            case LOADING:
                findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
                // The loading screen empties the container, so only the loading view is visible.
                if(currentFragment != null) {
                    transaction.remove(currentFragment);
                }
                break;
            case LOGIN:
                transaction.replace(R.id.fragment_container, loginFragment);
                currentFragment = loginFragment;
            break;
            case ATTACH_MVPD:
                transaction.replace(R.id.fragment_container, attachMvpdFragment);
                currentFragment = attachMvpdFragment;
                break;
            case CHANNELLIST:
                transaction.replace(R.id.fragment_container, channelListFragment);
                currentFragment = channelListFragment;
                // Asks for the menu to be rebuilt, since onCreateOptionsMenu inflates the browse
                // menu only for the channel list screen.
                invalidateOptionsMenu();
        }
        transaction.commit();

        // Recorded after the commit, so onNewIntent and onCreateOptionsMenu see the new screen
        // from here on.
        this.screen = screen;

        if(isChannelList) {
            // A notification's action reaches into the channel list, so it must be attached first.
            fm.executePendingTransactions();
        }
        // Extras are removed only when handleNotificationIntent reports the notification as
        // handled.
        if(isChannelList && handleNotificationIntent(getIntent())) {
            getIntent().removeExtra("action");
            getIntent().removeExtra("media");
            getIntent().removeExtra("title");
            getIntent().removeExtra("body");
            getIntent().removeExtra("url");
        }


    }

    @Override
    public void onMvpdSelected(Mvpd mvpd) {

        // Kept on the activity and logged before the provider login page replaces the selector.
        selectedMvpdId = mvpd.getId();

        Analytics.logMvpdSelected(selectedMvpdId);

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.fragment_container, providerLoginFragment);
        // The back stack entry lets Back return from the provider login to the provider selector.
        transaction.addToBackStack("MVPDpicker");
        transaction.commit();

        providerLoginFragment.loadLoginUrl(mvpd);
    }

    /**
     * With no signed-in user this shows the login screen and returns. Otherwise the ID token is
     * refreshed and SyncTask continues the chain. showProgress is false both from onResume and
     * from the network retry.
     */
    public void refreshLogin(boolean showProgress) {

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.logging_in));

        FirebaseAuth auth = FirebaseAuth.getInstance();

        final FirebaseUser currentUser = auth.getCurrentUser();

        if(currentUser == null) {
            showScreen(Screen.LOGIN);
        } else {
            Analytics.identifyUser(currentUser.getUid(), currentUser.getEmail());
            if(showProgress) {
                dialog.show();
            }
            OnCompleteListener<GetTokenResult> listener = new SyncTask(dialog, currentUser);

            // Passing true forces a token refresh instead of reusing a cached one; the listener
            // runs on the main thread, so SyncTask can update views and fragments.
            currentUser.getIdToken(true)
                    .addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
        }
    }

    /**
     * Runs once the user's ID token is fresh: loads the data, the user and the provider session,
     * then shows the screen that goToDefaultScreen picks.
     */
    public class SyncTask implements OnCompleteListener<GetTokenResult> {
        /**
         * The enclosing activity, kept so callbacks further down the chain can reach it through
         * this task.
         */
        public final VideoBrowserActivity activity = VideoBrowserActivity.this;
        public final ProgressDialog dialog;
        public final FirebaseUser currentUser;

        public SyncTask(ProgressDialog dialog, FirebaseUser currentUser) {
            this.dialog = dialog;
            this.currentUser = currentUser;
        }

        @Override
        public void onComplete(Task<GetTokenResult> task) {
            if (task.isSuccessful()) {
                String email = currentUser.getEmail();

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("Email", email);
                    Analytics.track("logged_in", properties);
                } catch (JSONException ignored) {
                }

                String token = task.getResult().getToken();

                // The TV data sync starts here, alongside the user fetch rather than after it.
                TvDataStore.sync(TvDataStore.DataType.ALL, false);

                // Fetching the user continues the chain in SyncCallback, which in turn requests
                // session info.
                ServerApi.fetchUser(new SyncCallback(this));

                String pushToken = FirebaseInstanceId.getInstance().getToken();

                // The push token upload is fire-and-forget: both success and failure are ignored.
                ResultListener<Void> pushTokenListener = new ResultListener<Void>() {
                    @Override public void onSuccess(Void result) {}
                    @Override public void onFailure(String message) {

                    }
                };

                HashMap<String, String> params = new HashMap<>();
                params.put("pushToken", pushToken);
                ServerApi.service.updatePushToken(params).enqueue(new ApiResponseCallback(pushTokenListener));
            }
            else {
                // A network failure shows the loading view and retries refreshLogin after 5000 ms.
                // The retry repeats every 5 seconds for as long as network errors continue. Any
                // other failure sends the user to sign in.
                if(task.getException() instanceof FirebaseNetworkException) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLogin(false);
                        }
                    }, 5000);

                    ToastHelper.show(VideoBrowserActivity.this, getString(R.string.network_error_will_retry), Toast.LENGTH_LONG);

                    showScreen(Screen.LOADING);
                } else {
                    showScreen(Screen.LOGIN);
                }

                // The progress dialog is dismissed on both failure paths.
                dialog.dismiss();


            }
        }

        /**
         * The user is loaded: offer the DVR plan once to a user without one, then check for a
         * provider session.
         */
        public class SyncCallback extends ThreadedResultListener {
            /**
             * The task that started this callback, kept so later callbacks in the chain can reach
             * it.
             */
            public final SyncTask task;

            public SyncCallback(SyncTask task) {
                this.task = task;
            }

            /**
             * A null user skips the plan logging and the upsell, but the session check still runs.
             */
            @Override public void handleResult(Object r) {
                User user = (User)r;
                if(user != null) {
                    Analytics.logDvrPlan(user.isHasDvrPlan(),user.isTrialUsed(), user.getPlanId());
                    if(!user.isHasDvrPlan()) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VideoBrowserActivity.this);

                        // The flag defaults to true and is cleared before the popup starts, so a
                        // user without a DVR plan sees the upsell once until the preference is
                        // cleared.
                        if(prefs.getBoolean("show_dvr_upsell", true)) {
                            prefs.edit().putBoolean("show_dvr_upsell", false).apply();

                            Intent dvrUpsellPopup = new Intent(VideoBrowserActivity.this, DvrUpsellPopupActivity.class);
                            startActivity(dvrUpsellPopup);
                        }
                    }
                }

                // The session reply goes to ProgramsLoadCallback, which receives this callback, so
                // the chain can continue from there.
                ProgramsLoadCallback programsLoadCallback = new ProgramsLoadCallback(this);
                ServerApi.service.getSessionInfo().enqueue(new ApiResponseCallback(programsLoadCallback));
            }

            /**
             * If the user fetch fails, the dialog is dismissed and goToDefaultScreen picks the
             * screen from loggedIn alone.
             */
            @Override public void handleFailure(String e) {
                dialog.dismiss();
                goToDefaultScreen(VideoBrowserActivity.this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cast state changes are not listened to while the activity is paused.
        if(castAvailable) {
            castContext.removeCastStateListener(castStateListener);
        }
    }

    @Override public void onResume() {
        super.onResume();
        // onPause removed the cast state listener; it listens again from here.
        if(castAvailable) {
            castContext.addCastStateListener(castStateListener);
        }

        // Every resume, including the first after onCreate, checks the login again without a
        // progress dialog.
        refreshLogin(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, CastPreference.class));
                return true;
            case R.id.action_signup:
                // Switching the auth mode changes which menu the login screen should show, so the
                // menu is rebuilt.
                loginFragment.setMode(AuthModeFragment.AuthMode.SIGNUP);
                invalidateOptionsMenu();
                return true;
            case R.id.action_login:
                loginFragment.setMode(AuthModeFragment.AuthMode.LOGIN);
                invalidateOptionsMenu();
                return true;
            // Builds a dialog whose single field uppercases input through the AllCaps filter. The
            // 75, 40, 75, 10 margins apply to the caption only. AttachTvDialogListener is given
            // the field so it can read the code when the positive button is pressed.
            case R.id.action_attachtv:
                AlertDialog.Builder attachTv = new AlertDialog.Builder(this);
                attachTv.setTitle(R.string.attach_tv);

                final EditText tvCode = new EditText(this);

                tvCode.setInputType(InputType.TYPE_CLASS_TEXT);
                InputFilter[] allCaps = new InputFilter[1];
                allCaps[0] = new InputFilter.AllCaps();
                tvCode.setFilters(allCaps);
                tvCode.setHint(R.string.attach_tv_input_hint);

                TextView tvCaption = new TextView(this);
                tvCaption.setText(R.string.attach_tv_caption);

                LinearLayout layout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(75, 40, 75, 10);

                tvCaption.setLayoutParams(layoutParams);

                layout.setOrientation(LinearLayout.VERTICAL);

                layout.addView(tvCaption);
                layout.addView(tvCode);

                attachTv.setView(layout);

                attachTv.setPositiveButton(R.string.attach_tv, new AttachTvDialogListener(this, tvCode));
                attachTv.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
                attachTv.create().show();

                return true;
            case R.id.action_show_favorites:
                // The toggle is saved right away, so the next onCreate reads the same value back.
                showFavorites = !showFavorites;

                SharedPreferences favPrefs = getSharedPreferences("favorites_preference", MODE_PRIVATE);
                SharedPreferences.Editor favPrefsEditor = favPrefs.edit();
                favPrefsEditor.putBoolean("show_favorites", showFavorites);
                favPrefsEditor.apply();

                item.setChecked(showFavorites);

                return true;
            case R.id.action_logout:
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.logging_out));
                dialog.show();

                // A user signed in through the Facebook provider is also logged out of the
                // Facebook SDK before the Firebase sign-out.
                for(UserInfo userInfo : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
                    if(userInfo.getProviderId().equals("facebook.com")) {
                        LoginManager.getInstance().logOut();
                    }
                }

                FirebaseAuth.getInstance().signOut();
                showScreen(Screen.LOGIN);
                dialog.dismiss();

                // After sign-out the login screen opens in signup mode, and the menu is rebuilt to
                // match.
                loginFragment.setMode(AuthModeFragment.AuthMode.SIGNUP);
                invalidateOptionsMenu();
                return true;
            case R.id.action_logout_mvpd:
                final ProgressDialog dialogMvpd = new ProgressDialog(this);
                dialogMvpd.setMessage(getString(R.string.logging_out));
                dialogMvpd.show();

                // Deleting the provider session returns to provider selection on success. On
                // failure the user stays on the current screen and the server's message is shown.
                ServerApi.deleteSession(new ThreadedResultListener<String>() {

                    @Override
                    public void handleResult(String result) {
                        showScreen(Screen.ATTACH_MVPD);
                        dialogMvpd.dismiss();
                    }

                    @Override
                    public void handleFailure(String message) {
                        ToastHelper.show(VideoBrowserActivity.this, message, Toast.LENGTH_LONG);
                        dialogMvpd.dismiss();
                    }
                }, null);
                return true;
            case R.id.action_manage_providers:
                // Provider management opens in its own activity rather than in the fragment
                // container.
                startActivity(new Intent(this,MVPDSelectorActivity.class));
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onLoginFailed(String message) {
        ToastHelper.show(VideoBrowserActivity.this, message, Toast.LENGTH_LONG);
    }
    @Override
    public void onLoginSucceeded(String channelId, String mvpdId) {
        // Setting loggedIn first means later calls to goToDefaultScreen choose the channel list.
        loggedIn = true;
        // Unlike SyncTask, this sync is started with the flag set to true.
        TvDataStore.sync(TvDataStore.DataType.ALL, true);
        showScreen(Screen.CHANNELLIST);
        invalidateOptionsMenu();

        Analytics.onMvpdAssociated(mvpdId);
    }


    @Override
    public void openProviderLogin(String mvpdId, String channelId, String loginUrl) {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.fragment_container, providerLoginFragment);
        transaction.commit();

        providerLoginFragment.mvpd = new Mvpd();
        providerLoginFragment.mvpd.setId(mvpdId);
        providerLoginFragment.mvpd.setChannelId(channelId);
        providerLoginFragment.mvpd.setLoginUrl(loginUrl);
        // The login URL is posted to the web view only if the fragment already has one; otherwise
        // only mvpd is set here.
        if (providerLoginFragment.webView != null) {
            providerLoginFragment.webView.post(new LoadUrlTask(providerLoginFragment, loginUrl));
        }
    }

}
