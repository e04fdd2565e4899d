package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Messaging's FirebaseMessagingService: the system starts it with the action
 * {@link #ACTION_MESSAGE} and the message in the Intent's extras (see RemoteMessage), and it hands
 * the message to onMessageReceived, which the app overrides. A test hands over a message the same
 * way, by starting the service with such an Intent.
 */
public class FirebaseMessagingService extends Service {
    /** The action the manifest's intent filter names. */
    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only message events are passed on here; Firebase also hands deleted, sent and
        // failed-send events to their own callbacks.
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
