/*
 * Hosts the browsing screen and swaps one fragment container between loading, login,
 * provider-attach and channel-list views, with showState as the single place that replaces
 * fragments and records the current ViewState. Each onResume re-adds the cast state listener that
 * onPause removed, then calls checkAuthentication, which refreshes the signed-in user's token,
 * fetches the backend user and registers the push token, or else falls back to LOGIN or a timed
 * retry. Notification intents are acted on only while the channel list is showing, and their
 * extras are then removed so each runs once. The options menu is built from the current state and
 * login mode, so code that changes either calls invalidateOptionsMenu.
 */
package com.milefen.android.refplayer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.login.t;
import com.obtera.milefen.common.model.Mvpd;
import com.obtera.milefen.common.model.NotificationInstance;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.User;
import com.milefen.android.DvrUpsellPopupActivity;
import com.milefen.android.MVPDSelectorActivity;
import com.milefen.android.R;
import com.milefen.android.refplayer.settings.CastPreference;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import f.b.c.h_2;

import app.tv.core.Analytics;
import app.tv.core.ApiCallback;
import app.tv.core.ApiClient;
import app.tv.core.AppConfig;
import app.tv.core.AttachMvpdFragment;
import app.tv.core.CallbackAdapter;
import app.tv.core.MvpdCallbacks;
import app.tv.core.MvpdPickerFragment;
import app.tv.core.MvpdSetupRunnable;
import app.tv.core.ResultCallback;
import app.tv.core.browse.AttachTvClickListener;
import app.tv.core.browse.CancelClickListener;
import app.tv.core.browse.CastStateObserver;
import app.tv.core.browse.MainCallbacks;
import app.tv.core.browse.RecordingPlayCallback;
import app.tv.core.browse.SessionInfoCallback;
import app.tv.core.browse.main.MainFragment;
import app.tv.core.data.cache.DataCache;
import app.tv.core.login.LoginFragment;
import app.tv.core.login.LoginFragment.LoginMode;
import h.i.b.c.d.s.p0;
import h.i.b.c.f.f_2;
import h.i.b.c.n.d_2;
import h.i.b.c.n.i_2;
import h.i.c.k_2;
import h.i.c.o.b0;
import h.i.c.o.p;
import h.i.c.o.q;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.mediavrog.irr.IrrLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity for browsing media.
 */
public class VideoBrowserActivity extends h_2 implements MainCallbacks, MvpdCallbacks {
    /**
     * Created in the constructor rather than in onCreate; this one instance serves both
     * onMvpdSelected and startMvpdLogin.
     */
    public MvpdPickerFragment mvpdPickerFragment;

    /**
     * This field and the main and login fragments are assigned in onCreate, and showState places
     * them without null checks, so showState must not run before onCreate.
     */
    public AttachMvpdFragment attachFragment;

    public MainFragment mainFragment;

    public LoginFragment loginFragment;

    public Toolbar toolbar;

    public MenuItem mediaRouteMenuItem;
    /**
     * Assigned only when castAvailable is true, so onPause and onResume check castAvailable before
     * touching the cast fields.
     */
    public h.i.b.c.d.s.b castContext;
    public h.i.b.c.d.s.e_2 castStateListener;
    /**
     * The fragment last placed by showState, which the LOADING branch passes to the transaction;
     * while it is still null, LOADING only reveals the loading container.
     */
    public Fragment currentFragment = null;
    /**
     * Set to true only in onMvpdLogin; showHomeState reads it to choose CHANNELLIST over
     * ATTACH_MVPD.
     */
    public boolean loggedIn = false;
    /**
     * Starts as LOADING; onCreateOptionsMenu and onNewIntent read it to decide which menu to
     * inflate and whether a notification can be handled.
     */
    public ViewState state = ViewState.LOADING;
    public String mvpdId = null;
    /**
     * Mirrors the "show_favorites" key in the favorites_preference file: loaded in onCreate, and
     * toggled and written back by the favorites menu item.
     */
    public boolean showFavorites = false;

    /**
     * Overwritten in onCreate by the availability check, so the initial true holds only until
     * then.
     */
    public boolean castAvailable = true;

    // Holds the pending authentication retry, so a new retry or onDestroy can drop it.
    public final android.os.Handler retryHandler = new android.os.Handler();

    public VideoBrowserActivity() {
        mvpdPickerFragment = new MvpdPickerFragment();
    }

    /**
     * The screens the container can show; LOADING is the initial state and is the only one that
     * shows the loading container.
     */
    public enum ViewState {
        LOADING,
        LOGIN,
        ATTACH_MVPD,
        CHANNELLIST
    }

    /**
     * Static so that anonymous callbacks can pass the activity in; a logged-in provider leads to
     * the channel list, otherwise to the attach screen.
     */
    public static void showHomeState(VideoBrowserActivity activity) {
        activity.showState(activity.loggedIn ? ViewState.CHANNELLIST : ViewState.ATTACH_MVPD);
    }

    /**
     * The dialog is always created, but it is shown only when showSpinner is true; onResume passes
     * false, so a normal resume re-checks silently.
     */
    public void checkAuthentication(boolean showSpinner) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.logging_in));

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // With no signed-in user, the method goes straight to LOGIN without any network request.
        p currentUser = auth.f;

        // Run authentication of user
        if (currentUser != null) {
            // The user is identified to analytics before the token request, so the call happens
            // even if that request later fails.
            Analytics.identify(currentUser.y(), currentUser.u());

            if (showSpinner) {
                dialog.show();
            }

            i_2<q> uidTask = FirebaseAuth.getInstance(currentUser.G()).h(currentUser, true);
            // Both outcomes of the token request arrive in this single listener; the branch on
            // uidTask.m() separates the success path from the failure path.
            uidTask.c(h.i.b.c.n.k_2.a, new d_2<q>() {
                @Override
                public void a(i_2<q> uidTask) {
                    if (uidTask.m()){
                        q result = uidTask.i();
                        // Track the login with the user's email
                        String email = currentUser.u();
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("Email", email);
                            Analytics.track("logged_in", properties);
                        } catch (JSONException e) {
                            // Analytics is best effort
                        }

                        String uuid = result.a;

                        // Get user info from backend
                        DataCache.update(DataCache.Scope.ALL, false);
                        ApiClient.fetchUser(new ApiCallback(){
                            @Override
                            public void onSuccess(Object object) {
                                // A null user skips the plan and upsell steps, but session info is
                                // still requested below.
                                User user = (User) object;
                                if (user != null){
                                    user.getUserId();
                                    Analytics.setPlan(user.isHasDvrPlan(), user.isTrialUsed(), user.getPlanId());

                                    if (!user.isHasDvrPlan()) {
                                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(VideoBrowserActivity.this);
                                        // The flag defaults to true and is written false before
                                        // the upsell activity starts, so the popup appears at most
                                        // once per installation for users without a DVR plan.
                                        if (preferences.getBoolean("show_dvr_upsell", true)) {
                                            preferences.edit().putBoolean("show_dvr_upsell", false).apply();

                                            Intent dvrUpsell = new Intent(VideoBrowserActivity.this, DvrUpsellPopupActivity.class);
                                            startActivity(dvrUpsell);
                                        }
                                    }
                                }

                                // Here this is the anonymous ApiCallback, not the activity, so the
                                // session callback is tied to this fetchUser callback.
                                SessionInfoCallback sessionCallback = new SessionInfoCallback(this);
                                ApiClient.api.getSessionInfo().E(new CallbackAdapter(sessionCallback));
                            }

                            @Override
                            public void onError(String error) {
                                // A failed user fetch does not block the app: the dialog closes
                                // and the home state is chosen from loggedIn.
                                dialog.dismiss();
                                showHomeState(VideoBrowserActivity.this); // Continue to the app anyway
                            }
                        });

                        // Register the Instance ID token as push token
                        final String token = FirebaseInstanceId.getInstance(h.i.c.d_2.c()).g();
                        ResultCallback pushTokenCallback = new ResultCallback< Void>() {
                            @Override
                            public void onSuccess(Void result) {
                            }

                            @Override
                            public void onError(String str) {
                            }
                        };
                        Map<String, String> map = new HashMap();
                        map.put("pushToken", token);
                        ApiClient.api.updateDevice(map).E(new CallbackAdapter(pushTokenCallback));
                    } else {
                        // Only failures of type k_2 are retried; any other failure sends the user
                        // to the login screen.
                        if (uidTask.h() instanceof k_2) {
                            // Re try connection
                            // todo: may think a way to show whether there is connection problem
                            // Only one retry is kept pending, so repeated resumes do not start
                            // parallel retry loops, and none is posted once onDestroy has run.
                            retryHandler.removeCallbacksAndMessages(null);
                            if (!isDestroyed()) {
                                // The retry runs checkAuthentication(false) after 5000 ms, and a
                                // new retry is posted each time the same kind of failure occurs,
                                // so retries repeat every five seconds until one succeeds or the
                                // activity is destroyed.
                                retryHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkAuthentication(false);
                                    }
                                }, 5000);
                            }
                            h.a.b.v.c.A(VideoBrowserActivity.this, getString(R.string.network_error_will_retry), 1);

                            // LOADING keeps the spinner container visible while the retry is
                            // pending.
                            showState(ViewState.LOADING);
                        } else {
                            showState(ViewState.LOGIN);
                        }
                        dialog.dismiss();
                    }
                }
            });

        } else {
            showState(ViewState.LOGIN);
        }
    }

    /**
     * Returns true when the intent's action was consumed, which tells callers to strip the
     * notification extras; an intent with no "action" extra returns false immediately.
     */
    public final boolean handleNotificationIntent(Intent intent) {
        Serializable actionExtra = intent.getSerializableExtra("action");
        NotificationInstance.Action.Type type = (NotificationInstance.Action.Type) actionExtra;
        if (type == null) return false;

        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("body");
        String actionName = type.toString();
        try {
            JSONObject properties = new JSONObject();
            properties.put("title", title);
            properties.put("body", text);
            properties.put("action", actionName);
            Analytics.track("notification_clicked", properties);
        } catch (JSONException e) {
            // Analytics is best effort
        }

        // Branches on the ordinal, so reordering the NotificationInstance.Action.Type constants
        // changes which branch runs; ordinals outside 0–4 fall through to return false.
        switch (type.ordinal()) {
            case 0: {
                // Play a recording
                Recording recording = (Recording) intent.getSerializableExtra("recording");
                if (recording != null) {
                    // Only the id of the serialized recording is sent; the fetched result goes to
                    // RecordingPlayCallback together with the original recording.
                    ApiClient.fetchRecording(recording.getId(), new RecordingPlayCallback(this, recording));
                    return true;
                }
                return false;
            }
            case 1: {
                // Open a live channel
                String channelId = intent.getStringExtra("channelId");
                if (channelId != null) {
                    // Reaches into mainFragment's children, which is why callers handle
                    // notifications only in the CHANNELLIST state; a missing channelId still
                    // counts as handled.
                    mainFragment.channelsFragment.openChannel(channelId, null);
                }
                return true;
            }

            case 2: {
                // Open a web page in a custom tab, authenticated through the backend
                String url = intent.getStringExtra("url");                if (url != null) {
                    // Builds a VIEW intent with custom-tab extras: a null session binder, instant
                    // apps enabled, and the share menu item turned off.
                    Intent webIntent = new Intent("android.intent.action.VIEW");
                    f.d.a.a customTabsIntentBuilder = new f.d.a.a();
                    if (!webIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                        Bundle sessionExtras = new Bundle();
                        sessionExtras.putBinder("android.support.customtabs.extra.SESSION", null);
                        webIntent.putExtras(sessionExtras);
                    }
                    webIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    Integer toolbarColor = customTabsIntentBuilder.a;
                    Bundle colorExtras = new Bundle();
                    if (toolbarColor != null) {
                        colorExtras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                    }
                    webIntent.putExtras(colorExtras);
                    f.d.a.j_2 customTabsIntent = new f.d.a.j_2(webIntent, null);
                    customTabsIntent.a_4.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);
                    String token = AppConfig.authToken;
                    // Uri.encode percent-encodes the target, so a target of "a?b=1&c=2" becomes
                    // "a%3Fb%3D1%26c%3D2" and stays inside the url parameter; the auth token is
                    // appended without encoding.
                    String firebaseAuthURL = "https://api.tvservice.example/firebaseAuth?url=" + Uri.encode(url) +"&auth=" + token;
                    Uri uri = Uri.parse(firebaseAuthURL);
                    customTabsIntent.a_4.setData(uri);
                    startActivity(customTabsIntent.a_4, customTabsIntent.b);
                }
                return true;
            }

            case 3:
            case 4: {
                // Switch to the DVR or live TV tab
                int tabId = (type == NotificationInstance.Action.Type.VIEW_DVR) ? R.id.tab_dvr : R.id.tab_livetv;
                mainFragment.bottomNavigation.setSelectedItemId(tabId);
                return true;
            }
        }

        return false;
    }

    /**
     * Every call starts and commits a new transaction and then records newState, so the state
     * field always matches the last swap requested.
     */
    public void showState(ViewState newState) {
        // The loading container is hidden first, and only the LOADING branch shows it again.
        findViewById(R.id.loading_container).setVisibility(View.GONE);

        boolean showChannels = (newState == ViewState.CHANNELLIST);
        // Hide the main fragment's progress dialog whenever the user leaves the 'channel list' state
        // todo: in cleaner way
        if (!showChannels) {
            // Leaving the channel list closes the channels fragment's progress dialog so that it
            // does not stay over the new screen.
            ProgressDialog dialog = mainFragment.channelsFragment.progressDialog;
            if (dialog != null) dialog.dismiss();
        }
        // Swap main fragment state
        f.m.b.q fm = t();
        f.m.b.a ft = new f.m.b.a(fm);

        switch (newState) {
            case CHANNELLIST:
                ft.g(R.id.fragment_container, mainFragment);
                currentFragment = mainFragment;
                // Only this branch rebuilds the menu here; for the other states, callers such as
                // the login and signup actions rebuild it themselves.
                this.invalidateOptionsMenu();

                break;
            case LOGIN:
                ft.g(R.id.fragment_container, loginFragment);
                currentFragment = loginFragment;

                break;
            case ATTACH_MVPD:
                ft.g(R.id.fragment_container, attachFragment);
                currentFragment = attachFragment;

                break;
            case LOADING:
                findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
                if (currentFragment != null) ft.f(currentFragment);

                break;
        }

        ft.c();

        state = newState;

        // If there were any pending notification
        if (showChannels && handleNotificationIntent(getIntent())) {
            getIntent().removeExtra("action");
            getIntent().removeExtra("media");
            getIntent().removeExtra("title");
            getIntent().removeExtra("body");
            getIntent().removeExtra("url");
        }
    }

    /**
     * Sets loggedIn before the swap, so any later showHomeState also chooses the channel list.
     */
    @Override
    public void onMvpdLogin(String code, String loginName) {
        System.currentTimeMillis();
        loggedIn = true;

        // Passes true, unlike the false used after authentication.
        DataCache.update(DataCache.Scope.ALL, true);

        showState(ViewState.CHANNELLIST);

        invalidateOptionsMenu();

        Analytics.trackMvpdLogin(loginName);

    }

    /**
     * Replaces the container with the picker and adds the transaction to the back stack under
     * "MVPDpicker", so Back returns to the previous fragment.
     */
    @Override
    public void onMvpdSelected(Mvpd mvpd) {
        mvpdId = mvpd.getId();
        Analytics.trackMvpdSelected(mvpdId);
        f.m.b.q fm = t();
        f.m.b.a ft = new f.m.b.a(fm);
        ft.g(R.id.fragment_container, mvpdPickerFragment);
        // Add the transaction to the back stack
        if (!ft.h_4) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        ft.g = true;
        ft.i = "MVPDpicker";
        ft.c();
        // The provider is loaded after the commit is requested, into the same picker instance that
        // the transaction placed.
        mvpdPickerFragment.loadMvpd(mvpd);
    }

    @Override
    public void showMessage(String message) {
        h.a.b.v.c.A(this, message, 1);
    }

    /**
     * Places the picker without a back-stack entry and fills a new Mvpd from the arguments in
     * order: channelId becomes the id, token becomes the channel id, and mvpdToken becomes the
     * login URL.
     */
    @Override
    public void startMvpdLogin(String channelId, String token, String mvpdToken) {
        f.m.b.q fm = t();
        f.m.b.a ft = new f.m.b.a(fm);
        ft.g(R.id.fragment_container, mvpdPickerFragment);
        ft.c();
        mvpdPickerFragment.mvpd = new Mvpd();
        mvpdPickerFragment.mvpd.setId(channelId);
        mvpdPickerFragment.mvpd.setChannelId(token);
        mvpdPickerFragment.mvpd.setLoginUrl(mvpdToken);
        // The setup is posted to the picker's handler instead of being run directly, so it runs on
        // a later turn of that handler's message loop.
        mvpdPickerFragment.handler.post(new MvpdSetupRunnable(mvpdPickerFragment, mvpdToken));
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_browser);

        SharedPreferences preferences = k.a.a.e_2.d(this);
        // Usage counters: appStarts increases on every create, and daysUsedApp starts at 1 and
        // increases only when the stored day differs from today. For example, stored values of 4
        // and 2 with an earlier last start day are saved as 5 and 3 with today's day.
        int appStarts = preferences.getInt("appStarts", 0);appStarts++;
        int daysUsedApp = preferences.getInt("daysUsedApp", 1);

        String currDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Defaulting to today means the very first launch records day 1 without incrementing.
        String lastStartDate = preferences.getString("lastAppStart", currDate);
        if (!lastStartDate.equals(currDate)) {
            daysUsedApp++;
        }
        preferences.edit().putInt("appStarts", appStarts).putString("lastAppStart", currDate).putInt("daysUsedApp", daysUsedApp).apply();
        // 0 means Google Play services are available
        castAvailable = h.i.b.c.f.e_2.d.b(this, f_2.a_4) == 0;

        ApiClient.init(this);

        AppConfig.load(this, false);

        attachFragment = new AttachMvpdFragment();

        IrrLayout ratingWidget = (IrrLayout) findViewById(R.id.rating_widget);
        mainFragment = new MainFragment();
        loginFragment = new LoginFragment();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        // todo: check set instead
        toolbar.setNavigationIcon(R.drawable.actionbar_logo);
        C(toolbar);

        // Registers the cast state observer with the session manager; if that call throws
        // RemoteException, the error is logged only when the logger allows it and is otherwise
        // swallowed, so startup continues either way.
        if (castAvailable) {
            castContext = h.i.b.c.d.s.b.c(this);
            CastStateObserver listener = new CastStateObserver(this);
            castStateListener = listener;
            h.i.b.c.d.s.g_2.d("Must be called from the main thread.");
            h.i.b.c.d.s.j_2 sessionManager = castContext.c_3;
            try {
                sessionManager.a.t4(new p0(listener));
            } catch (RemoteException e) {
                h.i.b.c.d.t.b logger = h.i.b.c.d.s.j_2.c;
                Object[] args = {"addCastStateListener", h.i.b.c.d.s.x.class.getSimpleName()};
                if (logger.a()) {
                    logger.b("Unable to call %s on %s.", args);
                }
            }
        }

        SharedPreferences favoritesPref = this.getSharedPreferences("favorites_preference", Context.MODE_PRIVATE);

        // Loaded before any menu exists, so the first CHANNELLIST menu shows the stored checked
        // state.
        showFavorites = favoritesPref.getBoolean("show_favorites", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The menu depends on both state and loginFragment.mode, so changing either one needs
        // invalidateOptionsMenu; LOADING and ATTACH_MVPD return false, so no menu is shown.
        if (state == ViewState.LOGIN && loginFragment.mode == LoginMode.SIGNUP) {
            this.getMenuInflater().inflate(R.menu.signup_menu, menu);

            return true;
        } else if (state == ViewState.LOGIN && loginFragment.mode == LoginMode.LOGIN) {
            this.getMenuInflater().inflate(R.menu.login_menu, menu);

            return true;
        } else if (state == ViewState.CHANNELLIST) {
            this.getMenuInflater().inflate(R.menu.browse, menu);
            // Attaches the media route button to its menu item; this happens only in CHANNELLIST,
            // so mediaRouteMenuItem is set only after that menu has been built.
            mediaRouteMenuItem = h.i.b.c.d.s.a.a(getApplicationContext(), menu, R.id.media_route_menu_item);
            menu.findItem(R.id.action_show_favorites).setChecked(showFavorites);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending authentication retry, so checkAuthentication never runs on a destroyed
        // activity.
        retryHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is not passed to setIntent, so showState's pending check still reads the
        // original intent; a notification that arrives outside CHANNELLIST is therefore not acted
        // on later.
        if (state == ViewState.CHANNELLIST && handleNotificationIntent(intent)) {
            intent.removeExtra("action");
            intent.removeExtra("media");
            intent.removeExtra("title");
            intent.removeExtra("body");
            intent.removeExtra("url");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        f.b.c.g_2.a builder;
        SharedPreferences favoritesPref;
        SharedPreferences.Editor editor;
        
        switch(item.getItemId()) {
            case R.id.action_manage_providers:
                Intent intent = new Intent(this, MVPDSelectorActivity.class);
                this.startActivity(intent);
                break;
            case R.id.action_attachtv:
                builder = new f.b.c.g_2.a(this);
                AlertController.b alertParams = builder.a;
                alertParams.d = alertParams.a.getText(R.string.attach_tv);
                // Set up the input
                final EditText input = new EditText(this);
                // Plain text input, upper-cased as it is typed
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // The text is upper-cased as it is typed, and the EditText itself is passed to
                // AttachTvClickListener so the value can be read when the button is pressed.
                input.setFilters( new InputFilter[] { new InputFilter.AllCaps() });
                input.setHint(R.string.attach_tv_input_hint);

                TextView captionView = new TextView(this);
                captionView.setText(R.string.attach_tv_caption);

                LinearLayout layout = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(75, 40, 75, 10); //substitute parameters for left, top, right, bottom
                captionView.setLayoutParams(params);

                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(captionView);
                layout.addView(input);

                alertParams.m = layout;

                // Set up the buttons
                alertParams.f = alertParams.a.getText(R.string.attach_tv);
                alertParams.g = new AttachTvClickListener(this, input);
                alertParams.h = alertParams.a.getText(R.string.cancel);
                alertParams.i = new CancelClickListener(this);

                builder.a().show();
                break;
            case R.id.action_settings:
                intent = new Intent(this, CastPreference.class);
                startActivity(intent);
                break;
            case R.id.action_logout_mvpd:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.logging_out));
                dialog.show();

                // On success the screen goes to ATTACH_MVPD; on error a message appears and the
                // current screen stays.
                ApiClient.logoutMvpd(new ApiCallback(){
                    @Override
                    public void onSuccess(Object result) {
                        String mvpdName = (String) result;

                        showState(ViewState.ATTACH_MVPD);
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(String str) {
                        h.a.b.v.c.A(VideoBrowserActivity.this, str, 1);
                        dialog.dismiss();
                    }
                }, null);

                break;
            case R.id.action_signup:
                // Switching the login mode changes which menu onCreateOptionsMenu inflates, so the
                // menu is rebuilt straight away.
                loginFragment.setMode(LoginMode.SIGNUP);

                invalidateOptionsMenu();
                break;
            case R.id.action_login:
                loginFragment.setMode(LoginMode.LOGIN);

                invalidateOptionsMenu();
                break;
            case R.id.action_logout:
                ProgressDialog logoutDialog = new ProgressDialog(this);
                logoutDialog.setMessage(getString(R.string.logging_out));
                logoutDialog.show();

                FirebaseAuth auth = FirebaseAuth.getInstance();
                // Walks the current user's provider entries; a provider named "facebook.com" also
                // triggers a logout on that SDK's side.
                for (b0 user :  auth.f.w()) {
                    if (user.q().equals("facebook.com")) {
                        t.b().e();
                    }
                }
                auth.b();
                showState(ViewState.LOGIN);

                logoutDialog.dismiss();
                // After logout the login fragment opens in SIGNUP mode, so the rebuilt menu is
                // signup_menu.
                loginFragment.setMode(LoginMode.SIGNUP);

                this.invalidateOptionsMenu();
                break;
            case R.id.action_show_favorites:
                // The new value is written to the same file and key that onCreate reads, and the
                // menu check mark is updated to match.
                showFavorites = !showFavorites;
                favoritesPref = this.getSharedPreferences("favorites_preference", Context.MODE_PRIVATE);
                editor = favoritesPref.edit();
                editor.putBoolean("show_favorites", showFavorites);
                editor.apply();

                item.setChecked(showFavorites);
                break;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the observer registered in onCreate or onResume, so cast state callbacks stop
        // while the activity is paused.
        if (castAvailable) {
            h.i.b.c.d.s.b context = castContext;
            h.i.b.c.d.s.e_2 listener = castStateListener;
            h.i.b.c.d.s.g_2.d("Must be called from the main thread.");
            if (listener != null) {
                h.i.b.c.d.s.j_2 sessionManager = context.c_3;
                try {
                    sessionManager.a.e1(new p0(listener));
                } catch (RemoteException e) {
                    h.i.b.c.d.t.b logger = h.i.b.c.d.s.j_2.c;
                    Object[] args = {"removeCastStateListener", h.i.b.c.d.s.x.class.getSimpleName()};
                    if (logger.a()) {
                        logger.b("Unable to call %s on %s.", args);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removes the cast state listener, so it is added again here as onCreate does.
        if (castAvailable) {
            h.i.b.c.d.s.g_2.d("Must be called from the main thread.");
            if (castStateListener != null) {
                h.i.b.c.d.s.j_2 sessionManager = castContext.c_3;
                try {
                    sessionManager.a.t4(new p0(castStateListener));
                } catch (RemoteException e) {
                    h.i.b.c.d.t.b logger = h.i.b.c.d.s.j_2.c;
                    Object[] args = {"addCastStateListener", h.i.b.c.d.s.x.class.getSimpleName()};
                    if (logger.a()) {
                        logger.b("Unable to call %s on %s.", args);
                    }
                }
            }
        }

        // Runs on every resume, including the first one after onCreate, so each return to the
        // activity re-validates the session without a spinner.
        checkAuthentication(false);
    }
}
