package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's UserInfo: one sign-in provider of a user.
 */
public interface UserInfo {

    /** "firebase" for a FirebaseUser; "password" or "facebook.com" for its provider data. */
    String getProviderId();
}
