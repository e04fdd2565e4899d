/*
 * Supplies the CastContext with its settings: the receiver app id from string resources, plus
 * media options that send notification taps and the expanded controller to
 * ExpandedControlsActivity with a media session on. The session settings resume saved sessions,
 * keep reconnection enabled and leave the receiver app running when a session ends.
 */
package com.milefen.android.mobile;

import android.content.Context;

import com.milefen.android.R;
import com.milefen.android.mobile.expandedcontrols.ExpandedControlsActivity;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides Cast Options for an app to interact with the CastContext.
 */
public class CastOptionsProvider implements OptionsProvider {
    /**
     * The ExpandedControlsActivity class name goes in twice: as the notification's target activity
     * and as the expanded controller activity.
     */
    @Override
    public CastOptions getCastOptions(Context appContext) {
        NotificationOptions.Builder builder=new NotificationOptions.Builder();
        builder.setTargetActivityClassName(ExpandedControlsActivity.class.getName());

        NotificationOptions notificationOptions=builder.build();

        String expandedControllerActivityClassName =
                ExpandedControlsActivity.class.getName();

        // MediaIntentReceiver is the Cast library's own receiver for media button and notification
        // intents.
        CastMediaOptions mediaOptions=new CastMediaOptions.Builder().setMediaIntentReceiverClassName(MediaIntentReceiver.class.getName())
                .setExpandedControllerActivityClassName(expandedControllerActivityClassName)
                .setNotificationOptions(notificationOptions).setMediaSessionEnabled(true).build();

        // An empty namespace list registers no custom message channels; passing false means ending
        // the session leaves the receiver app running on the device.
        return new CastOptions.Builder().setReceiverApplicationId(appContext.getString(R.string.app_id)).setSupportedNamespaces(new ArrayList<String>()).setStopReceiverApplicationWhenEndingSession(false).setLaunchOptions(new LaunchOptions())
                .setResumeSavedSession(true).setCastMediaOptions(mediaOptions).setEnableReconnectionService(true).setVolumeDeltaBeforeIceCreamSandwich(0.05000000074505806).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers are added beyond the Cast one.
        return null;
    }
}
