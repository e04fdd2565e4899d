/*
 * Drives the TV activity under Robolectric against a backend stub that is started before each test
 * and stopped after all activities are closed. Each test starts the TV through TestEnv, with or
 * without a user id, and then waits with TestEnv.idleUntil on fields of the activity and its oobe
 * fragment, because every step waits on a network answer. The helpers play the parts outside the
 * app: ending the intro video through its completion listener, finishing a provider login by
 * setting the session cookie and firing onPageFinished on the return page, and typing a code into
 * the phone's attach dialog. What the backend stored is read back as JSON through sessions().
 */
package com.milefen.android.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.auth.FirebaseAuth;
import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.stubs.backend.BackendStub;
import com.milefen.stubs.backend.Identity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.login.ScreenListener;

/**
 * The TV app from its launcher: linking it with a code (the phone app attaches it), a linked TV's
 * start, the provider login and removing a provider. The provider's site is played by setting its
 * cookie and ending on its return page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvStartTest {
    /**
     * The Robolectric application, used for the package manager and the default shared
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendStub backend;

    @Before
    public void setUp() {
        // Started before each test; tearDown stops it.
        backend = TestEnv.startBackend();
    }

    @After
    public void tearDown() {
        // Activities are closed before the backend stops, so no running activity outlives it.
        TestEnv.closeActivities();
        backend.stop();
    }

    @Test
    public void linkThisTvWithItsCode() throws Exception {
        // A null user id starts the TV unlinked, so it shows the link code.
        final AndroidTVActivity tv = TestEnv.startTv(null).get();
        // The code arrives asynchronously, so the test idles until the field is set rather than
        // reading it at once.
        TestEnv.idleUntil("the link code", () -> tv.oobeFragment.linkCode != null);
        String code = tv.oobeFragment.linkCode;
        assertEquals(6, code.length());
        // The sixth digit box shows the last character: for a code "AB12CD", substring(5) is "D".
        assertEquals(code.substring(5), ((TextView) tv.findViewById(R.id.link_code6)).getText().toString());
        assertNotNull(((ImageView) tv.findViewById(R.id.qr_code)).getDrawable());

        // The phone app, signed in, attaches the TV: first with a code typed wrong, then the right one.
        // (Both apps share this process: the phone's start points the backend client at its own
        // sign-in; the TV's own sign-in is FirebaseRestAuth's token, checked at the end.)
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("viewer@example.com", "secret1");
        // The package's own launcher intent is used to start the phone activity in the same
        // process as the TV.
        Intent phoneLauncher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final VideoBrowserActivity phone = TestEnv.startActivity(VideoBrowserActivity.class, phoneLauncher).get();
        // ATTACH_MVPD is the phone screen reached once signed in, where the Attach TV menu works.
        TestEnv.idleUntil("the phone's provider picker", () -> phone.screen == VideoBrowserActivity.Screen.ATTACH_MVPD);
        // "ZZZZ22" is not the code the TV was given, so the phone reports it as unknown.
        assertEquals("This code is unknown. Check the code shown on your TV.", attachTv(phone, "ZZZZ22"));
        // The lower-cased code is still accepted, so the code match ignores case.
        assertEquals("Your TV is attached.", attachTv(phone, code.toLowerCase()));

        // The TV leaves the code screen by itself once attached; the provider filter view shows
        // the picker is up.
        TestEnv.idleUntil("the provider picker", () -> tv.findViewById(R.id.mvpd_filter) != null);
        // The TV's own token must name the same user as the phone's sign-in.
        assertEquals(Identity.uidOfEmail("viewer@example.com"), Identity.uidOfIdToken(FirebaseRestAuth.currentToken.getIdToken()));
    }

    @Test
    public void linkedTvStartsPastTheCode() throws Exception {
        String uid = Identity.createUser("viewer@example.com", "secret1");
        // A session with acme-cable lets the TV skip the provider login.
        backend.addProviderSession("viewer@example.com", "acme-cable");
        final AndroidTVActivity tv = TestEnv.startTv(uid).get();
        // The guide does not start until the intro video has ended.
        endIntroVideo(tv);
        TestEnv.idleUntil("the server's first channel", () -> tv.currentChannel != null);
        // With no lastTuned preference, the first channel is the one the server names.
        assertEquals("ch-101", tv.currentChannel.getId());
        assertEquals(ScreenListener.Screen.PROGRAM_GUIDE, tv.state);

        // A second start with no user id still reaches the guide because the link from the first
        // start is kept; lastTuned now wins over the server's choice.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastTuned", "ch-103").apply();
        final AndroidTVActivity again = TestEnv.startTv(null).get();
        endIntroVideo(again);
        TestEnv.idleUntil("the last channel tuned", () -> again.currentChannel != null);
        assertEquals("ch-103", again.currentChannel.getId());
    }

    @Test
    public void providerLoginFromThePicker() throws Exception {
        // The controller is kept so that a later intent can be delivered to the same activity.
        ActivityController<AndroidTVActivity> controller = TestEnv.startTv(Identity.createUser("viewer@example.com", "secret1"));
        final AndroidTVActivity tv = controller.get();
        endIntroVideo(tv);
        // The user has no provider session, so the picker lists both providers; row 1 is Riverside
        // TV, as the login URL below shows.
        TestEnv.idleUntil("two providers", () -> tv.findViewById(R.id.list) != null
                && ((RecyclerView) tv.findViewById(R.id.list)).getChildCount() == 2);
        ((RecyclerView) tv.findViewById(R.id.list)).getChildAt(1).performClick();
        TestEnv.idleUntil("the login page", () -> tv.oobeFragment.loginFragment.webView != null);

        WebView page = tv.oobeFragment.loginFragment.webView;
        // The login page is loaded from the backend under mvpdLogin/ plus the provider id.
        String loginUrl = shadowOf(page).getLastLoadedUrl();
        assertEquals(backend.baseUrl() + "mvpdLogin/riverside-tv", loginUrl);
        CookieManager.getInstance().setCookie(loginUrl, "mvpdSession=rs-42");
        // Ending on the return page is what ends the login: the app then takes the cookie for the
        // login URL and sends it to the backend, as the assert on sessions() shows.
        shadowOf(page).getWebViewClient().onPageFinished(page, backend.baseUrl() + "mvpdLogin/return");

        TestEnv.idleUntil("the guide", () -> tv.currentChannel != null);
        assertEquals(ScreenListener.Screen.PROGRAM_GUIDE, tv.state);
        assertEquals("mvpdSession=rs-42", sessions().path("riverside-tv").path("cookies").asText());

        // Riverside TV does not carry the Kitchen Channel: Acme Cable's login page takes the screen again.
        controller.newIntent(new Intent(tv, AndroidTVActivity.class).putExtra("channel", "Kitchen"));
        signInAtAcmeCable(tv);
        TestEnv.idleUntil("the Kitchen Channel", () -> tv.currentChannel.getId().equals("ch-102"));
    }

    @Test
    public void startChannelOfAnotherProviderAsksForItsLogin() throws Exception {
        String uid = Identity.createUser("viewer@example.com", "secret1");
        // Only a Riverside TV session, yet the first channel is ch-102, so the TV must ask for
        // Acme Cable's login before it can tune.
        backend.addProviderSession("viewer@example.com", "riverside-tv");
        backend.setFirstChannel("ch-102");
        ActivityController<AndroidTVActivity> controller = TestEnv.startTv(uid);
        final AndroidTVActivity tv = controller.get();
        endIntroVideo(tv);
        signInAtAcmeCable(tv);
        TestEnv.idleUntil("the start channel", () -> tv.currentChannel != null);
        assertEquals("ch-102", tv.currentChannel.getId());
        // Once signed in, the login screen is no longer shown over the guide.
        assertFalse(tv.oobeFragment.isVisible());
        assertEquals("mvpdSession=ac-7", sessions().path("acme-cable").path("cookies").asText());

        // A channel resolved on the device, with the backend out of reach: the TV says it can't tune it.
        backend.stop();
        controller.newIntent(new Intent(tv, AndroidTVActivity.class).putExtra("channel", "Nature"));
        TestEnv.idleUntil("the failure", () -> "Unable to tune to Nature One.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void removeAProviderFromThePicker() throws Exception {
        String uid = Identity.createUser("viewer@example.com", "secret1");
        backend.addProviderSession("viewer@example.com", "acme-cable");
        backend.addProviderSession("viewer@example.com", "riverside-tv");
        final AndroidTVActivity tv = TestEnv.startTv(uid).get();
        endIntroVideo(tv);
        // initialized marks that the guide has finished starting.
        TestEnv.idleUntil("the guide", () -> tv.initialized);

        SettingsActivity settings = TestEnv.startActivity(SettingsActivity.class, null).get();
        settings.findViewById(R.id.settings_providers).performClick();
        // The providers entry starts an activity; Robolectric does not launch it, so the test
        // starts the picker from that intent.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        final MVPDSelectorActivity picker = TestEnv.startActivity(MVPDSelectorActivity.class, opened).get();
        TestEnv.idleUntil("two current providers", () ->
                ((RecyclerView) picker.findViewById(R.id.current_provider_list)).getChildCount() == 2);
        ((RecyclerView) picker.findViewById(R.id.current_provider_list)).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Remove Acme Cable from your TV providers?",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The row goes only after the backend's answer; afterwards the backend keeps just the
        // Riverside TV session.
        TestEnv.idleUntil("one current provider", () ->
                ((RecyclerView) picker.findViewById(R.id.current_provider_list)).getChildCount() == 1);
        assertEquals(1, sessions().size());
        assertTrue(sessions().has("riverside-tv"));
    }

    /** Acme Cable's login page shows, with no guide over it, and the site signs the user in. */
    private void signInAtAcmeCable(AndroidTVActivity tv) {
        String loginUrl = backend.baseUrl() + "mvpdLogin/acme-cable";
        // isShown also requires every ancestor to be visible, so this waits for the page to be on
        // screen and loaded from Acme Cable's URL.
        TestEnv.idleUntil("Acme Cable's login page", () -> tv.oobeFragment.loginFragment.webView != null
                && tv.oobeFragment.loginFragment.webView.isShown()
                && loginUrl.equals(shadowOf(tv.oobeFragment.loginFragment.webView).getLastLoadedUrl()));
        assertFalse(tv.navigator.isShown());
        WebView page = tv.oobeFragment.loginFragment.webView;
        // Same as the Riverside login: the cookie plays the site's sign-in and onPageFinished on
        // the return page ends it.
        CookieManager.getInstance().setCookie(loginUrl, "mvpdSession=ac-7");
        shadowOf(page).getWebViewClient().onPageFinished(page, backend.baseUrl() + "mvpdLogin/return");
    }

    private JsonNode sessions() {
        // Jackson's path() yields a missing node rather than null, so a user without sessions
        // gives size 0 and has() false.
        return backend.state("viewer@example.com").path("sessions");
    }

    /** The host's part: the intro video plays to its end. */
    private static void endIntroVideo(AndroidTVActivity tv) {
        // Fires the completion listener set on the intro video directly, with no media player
        // argument.
        shadowOf(tv.oobeFragment.loadingVideo).getOnCompletionListener().onCompletion(null);
    }

    /** The phone's menu "Attach TV": the code typed in its dialog and sent; what the phone then says. */
    private static String attachTv(VideoBrowserActivity phone, String code) {
        // Clears earlier toasts so the wait below sees this attach's answer, not the one before
        // it.
        ShadowToast.reset();
        shadowOf(phone).clickMenuItem(R.id.action_attachtv);
        // The phone's dialog is an AppCompat dialog, unlike the framework AlertDialog of the
        // provider removal.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input field is found by walking its decor view.
        editText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil("the phone's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Depth-first search returning the first EditText in child order, or null if there is none;
     * the loop condition stops at once on a view that is not a ViewGroup.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
