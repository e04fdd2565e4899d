/*
 * Keeps a connected flag current and publishes a NetworkStateEvent when connectivity changes. The
 * singleton constructor checks the network-state permission; without it, checks always report
 * connected and nothing is registered. With it, the monitor registers for connectivity broadcasts
 * and subscribes to activity lifecycle events, refreshing the flag on each resume.
 */
package app.analytics.core;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor extends BroadcastReceiver {

    public static final String TAG = NetworkMonitor.class.getSimpleName();

    public static NetworkMonitor instance;

    /**
     * A resume only refreshes the stored flag and publishes nothing, so a later broadcast with
     * that same value is also silent.
     */
    public final EventListener<LifecycleEvent> lifecycleListener = new EventListener() {
        @Override
        public final void onEvent(SdkEvent notification) {
            LifecycleEvent event = (LifecycleEvent) notification;

            Activity activity = event.activityRef.get();

            if (null == activity) {
                return;
            }

            if (event.state == LifecycleEvent.State.kResumed) {
                connected = isNetworkAvailable(activity);
            }
        }
    };

    public boolean hasPermission;

    public boolean connected;

    public boolean registered;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public NetworkMonitor() {
        Context appContext = SdkCore.getInstance().getApplicationContext();
        String perm = Manifest.permission.ACCESS_NETWORK_STATE;

        // Permission is read before the first isNetworkAvailable call, because that method answers
        // true whenever hasPermission is false.
        hasPermission = appContext.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
        connected = isNetworkAvailable(appContext);
        if (!hasPermission) {
            return;
        }

        // Registration runs under the instance lock and sets registered only after the receiver
        // and lifecycle listener are both attached.
        synchronized (this) {
            if (registered) {
                return;
            }

            Context applicationContext = SdkCore.getInstance().getApplicationContext();
            connected = isNetworkAvailable(applicationContext);

            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            applicationContext.registerReceiver(this, intentFilter);
            EventBus.getInstance().subscribe("com.flurry.android.sdk.ActivityLifecycleEvent", lifecycleListener);
            registered = true;
        }
    }

    public final boolean isNetworkAvailable(Context context) {
        // A missing permission or null context counts as connected, so such callers never see an
        // offline state.
        if (!hasPermission || context == null) {
            return true;
        }

        // The application context is queried, not the one passed in; the argument only decides the
        // null case.
        Context appContext = SdkCore.getInstance().getApplicationContext();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = isNetworkAvailable(context);
        // Only transitions are published: false then true sends one event, while a repeated true
        // returns here.
        if (this.connected == connected) {
            return;
        }

        this.connected = connected;

        NetworkStateEvent networkStateEvent = new NetworkStateEvent();
        networkStateEvent.connected = connected;
        if (hasPermission) {
            Context appContext = SdkCore.getInstance().getApplicationContext();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // The network type is inspected but its result is not used.
                int type = networkInfo.getType();
                if (type != 0 && type != 1 && type != 2 && type != 3 && type != 4 && type != 5 && type != 8) {
                    networkInfo.isConnected();
                }
            }
        }
        EventBus.getInstance().publish(networkStateEvent);
    }
}
