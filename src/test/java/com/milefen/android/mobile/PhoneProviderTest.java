/*
 * Covers provider linking on the phone: choosing a provider in MvpdSelectorFragment, a refused and
 * then an accepted login in LoginFragment's WebView, adding and removing providers in
 * MVPDSelectorActivity, keeping the login through a recreate, and signing out of a provider.
 * TestEnv.startPhone opens the app for a user, with a linked provider or with null for none. The
 * tests then check adapter counts and the user's sessions object on the BackendStub. No provider
 * page is actually loaded: the tests set a cookie and call the WebViewClient's onPageFinished with
 * the backend's return URL, and that call is what ends the login.
 */
package com.milefen.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.dvr.dialog.LoginFragment;
import app.dvr.dialog.MvpdSelectorFragment;
import com.fasterxml.jackson.databind.JsonNode;
import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.android.mobile.VideoBrowserActivity.Screen;
import com.milefen.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Link, manage and remove a TV provider on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneProviderTest {
    /**
     * New for every test; sessions(email) reads the provider sessions stored for one user.
     */
    private BackendStub backend;
    private VideoBrowserActivity activity;

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        backend.stop();
    }

    /**
     * Waits until the first row of the given list shows the name in its R.id.time view, then
     * returns that row's holder. Only position 0 is examined, so callers must filter or arrange
     * the list so that the wanted provider comes first.
     */
    private static RecyclerView.ViewHolder row(MvpdSelectorFragment picker, int list, String name) {
        RecyclerView rows = picker.getView().findViewById(list);
        TestEnv.idleUntil(name + " in the list", () -> {
            // The holder is null until the RecyclerView has laid out its rows, hence the null
            // check inside the wait.
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(0);
            return holder != null && name.equals(((TextView) holder.itemView.findViewById(R.id.time)).getText().toString());
        });
        return rows.findViewHolderForAdapterPosition(0);
    }

    /** Plays the provider's site: it sets its session cookie and ends its login on its return page. */
    private void siteSignsIn(LoginFragment login, String cookie) {
        // Waits for the fragment to create its WebView and load the provider's login URL, so the
        // cookie below goes to the URL that page uses.
        TestEnv.idleUntil("the provider's login page", () -> login.webView != null
                && login.mvpd.getLoginUrl().equals(shadowOf(login.webView).getLastLoadedUrl()));
        // The cookie is what the backend later keeps under the provider, as
        // linkAProviderFromThePicker checks with contains on the cookies text.
        CookieManager.getInstance().setCookie(login.mvpd.getLoginUrl(), cookie);
        WebView web = login.webView;
        // The return URL here has no error parameters, so calling onPageFinished with it plays a
        // successful end of the site's login.
        shadowOf(web).getWebViewClient().onPageFinished(web, backend.baseUrl() + "mvpdLogin/return");
    }

    private JsonNode sessions(String email) {
        // Keyed by provider id, e.g. riverside-tv, so size() counts the linked providers; with no
        // sessions field, Jackson's path gives a missing node whose size() is 0.
        return backend.state(email).path("sessions");
    }

    @Test
    public void linkAProviderFromThePicker() {
        activity = TestEnv.startPhone(backend, "ann@example.com", null);
        MvpdSelectorFragment picker = activity.attachMvpdFragment;
        // Both providers must be loaded before filtering, or the counts below could be zero for
        // the wrong reason.
        TestEnv.idleUntil("both providers", () -> picker.availableAdapter.getItemCount() == 2);
        SearchView filter = picker.getView().findViewById(R.id.mvpd_filter);
        // The false argument means nothing is submitted: the filter follows every query change.
        // satellite matches neither provider, and river leaves only Riverside TV, which makes it
        // the first row for row().
        filter.setQuery("satellite", false);
        assertEquals(0, picker.availableAdapter.getItemCount());
        filter.setQuery("river", false);
        assertEquals(1, picker.availableAdapter.getItemCount());
        row(picker, R.id.list, "Riverside TV").itemView.performClick();

        // The site refuses the first try and ends its login with its message
        LoginFragment login = activity.providerLoginFragment;
        // The login page must be loaded before the site can answer it.
        TestEnv.idleUntil("the provider's login page", () -> login.webView != null
                && login.mvpd.getLoginUrl().equals(shadowOf(login.webView).getLastLoadedUrl()));
        // The error and error_description parameters make the fragment show the decoded
        // description as a toast (Wrong+password. becomes Wrong password.) and store no session.
        shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView,
                backend.baseUrl() + "mvpdLogin/return?error=access_denied&error_description=Wrong+password.");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sessions("ann@example.com").size());

        siteSignsIn(login, "riverside_session=r1v3r");
        // A successful first link moves the main activity on to the channel list.
        TestEnv.idleUntil("the channel list", () -> activity.screen == Screen.CHANNELLIST);
        assertTrue(sessions("ann@example.com").path("riverside-tv").path("cookies").asText().contains("r1v3r"));
    }

    @Test
    public void addASecondProviderThenRemoveOne() {
        // This user starts with acme-cable linked, so the manager shows one current provider and
        // Riverside TV as available.
        activity = TestEnv.startPhone(backend, "bob@example.com", "acme-cable");
        // The menu click can start other activities before the manager, so the loop discards
        // started intents until it reaches the one for MVPDSelectorActivity.
        shadowOf(activity).clickMenuItem(R.id.action_manage_providers);
        Intent manage = shadowOf(activity).getNextStartedActivity();
        while (!manage.getComponent().getClassName().equals(MVPDSelectorActivity.class.getName())) {
            manage = shadowOf(activity).getNextStartedActivity();
        }
        MVPDSelectorActivity providers = TestEnv.startActivity(MVPDSelectorActivity.class, manage).get();
        MvpdSelectorFragment picker = (MvpdSelectorFragment) providers.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Called only for its wait: Acme Cable must show as a current provider before the other
        // one is picked.
        row(picker, R.id.current_provider_list, "Acme Cable");
        row(picker, R.id.list, "Riverside TV").itemView.performClick();
        siteSignsIn(providers.providerLoginFragment, "riverside_session=r1v3r");
        // A link made from the manager finishes that activity instead of opening the channel list.
        TestEnv.idleUntil("the manager closing", providers::isFinishing);
        // Two sessions now: acme-cable from the start and riverside-tv just linked.
        assertEquals(2, sessions("bob@example.com").size());

        // Remove Acme Cable through its yes/no dialog
        providers = TestEnv.startActivity(MVPDSelectorActivity.class, manage).get();
        // A fresh MVPDSelectorActivity is started from the same intent, because the first one
        // finished; its fragment must list both current providers before one is tapped.
        MvpdSelectorFragment again = (MvpdSelectorFragment) providers.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TestEnv.idleUntil("both current providers", () -> again.currentAdapter.getItemCount() == 2);
        // Tapping a current provider opens a yes/no AlertDialog, and the positive button confirms
        // the removal.
        row(again, R.id.current_provider_list, "Acme Cable").itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the removal, Acme Cable leaves the current list and shows among the available
        // ones, so each adapter ends with one row.
        TestEnv.idleUntil("one current provider", () -> again.currentAdapter.getItemCount() == 1
                && again.availableAdapter.getItemCount() == 1);
        assertFalse(sessions("bob@example.com").has("acme-cable"));
        assertTrue(sessions("bob@example.com").has("riverside-tv"));
    }

    @Test
    public void theProviderLoginStaysOnARotation() {
        activity = TestEnv.startPhone(backend, "dan@example.com", "acme-cable");
        // Opened with an explicit intent rather than through the menu.
        ActivityController<MVPDSelectorActivity> providers = TestEnv.startActivity(MVPDSelectorActivity.class,
                new Intent(activity, MVPDSelectorActivity.class));
        MvpdSelectorFragment picker = (MvpdSelectorFragment) providers.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        row(picker, R.id.list, "Riverside TV").itemView.performClick();
        // Waits until the picker in the container has been replaced by a LoginFragment.
        TestEnv.idleUntil("the provider's login", () -> providers.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        // recreate() destroys and rebuilds the activity as a rotation does; the fragment is looked
        // up again afterwards because the old instance belongs to the destroyed activity.
        providers.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment login = (LoginFragment) providers.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The rebuilt fragment's WebView has loaded the backend's mvpdLogin URL for riverside-tv,
        // which shows the login survived the recreate.
        assertEquals(backend.baseUrl() + "mvpdLogin/riverside-tv", shadowOf(login.webView).getLastLoadedUrl());
    }

    @Test
    public void signOutOfTheProvider() {
        activity = TestEnv.startPhone(backend, "cleo@example.com", "acme-cable");
        // Signing out of the only linked provider returns to the picker and leaves the user with
        // no sessions on the backend.
        shadowOf(activity).clickMenuItem(R.id.action_logout_mvpd);
        TestEnv.idleUntil("the provider picker", () -> activity.screen == Screen.ATTACH_MVPD);
        assertEquals(0, sessions("cleo@example.com").size());
    }
}
