/*
 * Checks that after the Firebase instance id is deleted and the token-refresh intent reaches
 * StremiumFirebaseInstanceIDService, the new token is stored as the signed-in user's pushToken on
 * the BackendStub.
 */
package com.milefen.android.mobile.push;

import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.milefen.android.TestEnv;
import com.milefen.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private BackendStub backend;

    @Before
    public void setUp() {
        // New for every test; tearDown only stops it, since this test starts no activity.
        backend = TestEnv.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aChangedTokenIsSentForTheSignedInUser() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("push@example.com", "secret1");
        // Read before the deletion, so the test can show that the token really changed.
        String oldToken = FirebaseInstanceId.getInstance().getToken();

        // The token changes and the system tells the app's instance id service.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.buildService(StremiumFirebaseInstanceIDService.class,
                new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH)).create().startCommand(0, 1);

        final String newToken = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(oldToken, newToken);
        // state can be null until the backend has a record for the user, so that is checked first;
        // asText(null) keeps a missing pushToken from matching.
        TestEnv.idleUntil("the new push token on the backend", () ->
                backend.state("push@example.com") != null
                        && newToken.equals(backend.state("push@example.com").path("pushToken").asText(null)));
    }
}
