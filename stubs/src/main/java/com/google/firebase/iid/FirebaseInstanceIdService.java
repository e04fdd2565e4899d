package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService: the service the system starts
 * with the action {@link #ACTION_TOKEN_REFRESH} when the instance's push token has changed; it
 * calls onTokenRefresh(), which the app overrides. A test hands over the event the same way, by
 * starting the service with an Intent of that action.
 */
public class FirebaseInstanceIdService extends Service {
    /** The action the manifest's intent filter names. */
    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
