/*
 * Builds the Cast framework configuration: the receiver app id comes from the app_id string
 * resource, and both the media notification and the expanded controller open
 * ExpandedControlsActivity.
 */
package com.milefen.android.refplayer;

import android.content.Context;

import com.milefen.android.R;
import com.milefen.android.refplayer.expandedcontrols.ExpandedControlsActivity;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // Tapping the media notification opens the expanded controls activity.
        NotificationOptions notificationOptions =
                new NotificationOptions.Builder()
                        .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                        .build();

        new NotificationOptions.Builder().build();

        // The media intent receiver is named by its fully qualified class name, and the expanded
        // controller uses the same activity as the notification.
        CastMediaOptions mediaOptions = new CastMediaOptions(
                "com.google.android.gms.cast.framework.media.MediaIntentReceiver",
                        ExpandedControlsActivity.class.getName(),
                        null,
                        notificationOptions,
                        false,
                        true);

        // The list is empty, so no custom message namespaces are registered for the session.
        List<String> inAppNamespaces = new ArrayList<String>();

        return new CastOptions(context.getString(R.string.app_id),
                inAppNamespaces,
                false,
                new LaunchOptions(),
                true,
                mediaOptions,
                true,
                0.05000000074505806,
                false,
                false,
                false);
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // The result is null, so no session providers are added besides the framework's own.
        return null;
    }
}
