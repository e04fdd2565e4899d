package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GetTokenResult: holds a user's ID token.
 */
public class GetTokenResult {
    /**
     * Firebase's result also holds the expiry time and claims; this one holds only the token.
     */
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
