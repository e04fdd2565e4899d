package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID's FirebaseInstanceId: the app instance's push token, kept in
 * the process. The first getToken() mints one; deleteInstanceId() drops it, so the next getToken()
 * mints a new one (the system would then start the app's FirebaseInstanceIdService, see there).
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** There is one instance per process, whatever the app. */
    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        // The app is ignored here, whereas Firebase keeps one instance per FirebaseApp.
        return instance;
    }

    public synchronized String getToken() {
        // A token is minted at once, so this never returns null, unlike Firebase before its first
        // fetch.
        if (token == null) {
            token = "push-" + UUID.randomUUID();
        }
        return token;
    }

    public synchronized void deleteInstanceId() {
        token = null;
    }
}
