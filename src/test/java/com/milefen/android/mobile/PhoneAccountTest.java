/*
 * Drives VideoBrowserActivity from its launcher intent through email sign-up, email sign-in, the
 * verification email, a Facebook sign-in and sign-out, and a session restore. Each test checks
 * FirebaseAuth's current user and the per-user record that the BackendStub keeps. start() must run
 * first, because it sets the activity field that fillIn and waitForScreen act on. After pressing
 * buttons found by id, the tests wait with waitForScreen or TestEnv.idleUntil before asserting,
 * because the work that moves the activity between screens finishes later.
 */
package com.milefen.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.FacebookLoginPage;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.android.mobile.VideoBrowserActivity.Screen;
import com.milefen.stubs.backend.BackendStub;
import com.milefen.stubs.backend.Identity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The phone app's start, account sign-up, sign-in, sign-out and session restore. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {
    /**
     * Created again for every test in setUp; state(email) reads the stored record of one user as
     * JSON.
     */
    private BackendStub backend;
    /**
     * Set by start(); the helpers below read it, so they are only usable after start() has run.
     */
    private VideoBrowserActivity activity;

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
    }

    @After
    public void tearDown() {
        // Activities are closed first, while the backend they talk to is still running.
        TestEnv.closeActivities();
        backend.stop();
    }

    /** Starts the phone app from its launcher, as LaunchApp does. */
    private void start() {
        Context context = RuntimeEnvironment.getApplication();
        // The package's launcher intent is used rather than an explicit one, so whatever the
        // manifest marks as the launcher entry is what gets started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = TestEnv.startActivity(VideoBrowserActivity.class, intent).get();
        // The activity chooses its first screen asynchronously; waiting until it leaves LOADING
        // means later lookups see the real first screen, e.g. CHANNELLIST for a restored user with
        // a provider session.
        TestEnv.idleUntil("the first screen", () -> activity.screen != Screen.LOADING);
    }

    /**
     * The same two fields feed both the create-account button and the sign-in button.
     */
    private void fillIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.field_email)).setText(email);
        ((EditText) activity.findViewById(R.id.field_password)).setText(password);
    }

    private void waitForScreen(Screen screen) {
        // The label names the awaited screen for the wait's failure message.
        TestEnv.idleUntil(screen + " screen", () -> activity.screen == screen);
    }

    @Test
    public void signUpWithEmailAndPassword() {
        start();
        // An empty email is refused before any account is made: the email field itself shows the
        // error text.
        fillIn("", "secret1");
        activity.findViewById(R.id.email_create_account_button).performClick();
        assertEquals("Required.", ((EditText) activity.findViewById(R.id.field_email)).getError());

        fillIn("ann@example.com", "secret1");
        activity.findViewById(R.id.email_create_account_button).performClick();
        // A new account has no provider linked, so it lands on the provider-linking screen rather
        // than the channel list.
        waitForScreen(Screen.ATTACH_MVPD);
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // asBoolean(true) makes a missing hasDvrPlan read as true, so this passes only if the
        // backend stored an explicit false for the new user.
        assertFalse(backend.state("ann@example.com").path("user").path("hasDvrPlan").asBoolean(true));
    }

    @Test
    public void signInWithEmailAndPassword() {
        // Two accounts exist, so the test shows that sign-in matches the typed credentials rather
        // than taking any stored user.
        Identity.createUser("ann@example.com", "secret1");
        Identity.createUser("bob@example.com", "secret2");
        start();
        // Sign-in is reached through the action_login menu item, not from the first screen.
        shadowOf(activity).clickMenuItem(R.id.action_login);

        fillIn("bob@example.com", "wrong-password");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // A refusal appears only as a toast; after it the activity must still be on LOGIN.
        TestEnv.idleUntil("the refusal", () -> "Authentication failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Screen.LOGIN, activity.screen);

        fillIn("bob@example.com", "secret2");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        waitForScreen(Screen.ATTACH_MVPD);
        assertEquals("bob@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void sendTheVerificationEmail() {
        start();
        fillIn("cleo@example.com", "secret3");
        activity.findViewById(R.id.email_create_account_button).performClick();
        // The signed-in buttons show from the sign-up's answer until the login's sync moves on to
        // the provider screen, so the main looper runs one task at a time up to them.
        for (int i = 0; i < 20 && !activity.findViewById(R.id.verify_email_button).isShown(); i++) {
            // Runs one main-looper task per pass and stops once the button shows; the cap of 20
            // passes ends the loop if it never shows, and the assert below then fails.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(activity.findViewById(R.id.verify_email_button).isShown());

        activity.findViewById(R.id.verify_email_button).performClick();
        TestEnv.idleUntil("the confirmation",
                () -> "Verification email sent to cleo@example.com".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one mail, so a repeated send would also fail the test.
        assertEquals(1, Identity.verificationMailsSent("cleo@example.com"));
    }

    @Test
    public void signInWithFacebookThenSignOut() {
        start();
        // Facebook's login page is an outside site: the user cancels it, then allows the app
        activity.findViewById(R.id.button_facebook_login).performClick();
        // The Facebook button starts FacebookActivity for a result; the test takes that request
        // and answers it itself instead of showing a page.
        IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), page.intent.getComponent().getClassName());
        // RESULT_CANCELED with null data plays the cancel; idle() lets the result callback run
        // before the checks that nobody is signed in.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Screen.LOGIN, activity.screen);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        activity.findViewById(R.id.button_facebook_login).performClick();
        page = shadowOf(activity).getNextStartedActivityForResult();
        // The second answer is RESULT_OK with data built by FacebookLoginPage.allow for the same
        // request intent, carrying a token and a user id.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK,
                FacebookLoginPage.allow(page.intent, "fb-token-dan", "fb-user-dan"));
        waitForScreen(Screen.ATTACH_MVPD);
        // The provider id of the first provider entry shows that the Firebase user came from the
        // Facebook credential rather than from email.
        assertEquals("facebook.com", FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(0).getProviderId());

        // Logout is checked straight after the click without idling: the screen, the Firebase user
        // and Facebook's current access token must all be cleared at once.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals(Screen.LOGIN, activity.screen);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void restoreTheSessionOfASignedInUser() {
        // Creating the account signs it in before the app starts, so start() finds an existing
        // session to restore.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eve@example.com", "secret5");
        // With a provider session already on the backend, the restored user goes straight to
        // CHANNELLIST instead of the provider picker.
        backend.addProviderSession("eve@example.com", "acme-cable");
        start();
        waitForScreen(Screen.CHANNELLIST);
        // After the restore the app must send this device's token; asText(null) keeps a missing
        // pushToken as null, so the wait goes on until the token arrives.
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        TestEnv.idleUntil("the push token on the backend",
                () -> pushToken.equals(backend.state("eve@example.com").path("pushToken").asText(null)));

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals(Screen.LOGIN, activity.screen);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
