package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthCredential: a provider's proof of sign-in, made by a provider
 * class such as FacebookAuthProvider.
 */
public class AuthCredential {
    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
