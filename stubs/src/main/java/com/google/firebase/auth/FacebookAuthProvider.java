package com.google.firebase.auth;

import com.milefen.stubs.backend.Identity;

/**
 * Stand-in for Firebase Auth's FacebookAuthProvider: turns a Facebook access token into a
 * credential for FirebaseAuth.signInWithCredential.
 */
public class FacebookAuthProvider {
    public static final String PROVIDER_ID = Identity.FACEBOOK;

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
