/*
 * Starts a location request on the shared LocationProvider when none is in progress, the provider
 * is enabled, it has no location yet and fewer than three failures are recorded. With fine
 * location permission it registers for passive-provider updates on the main looper. It then arms a
 * 90-second timer that runs LocationTimeoutTask. requesting is set true, so later runs do nothing
 * while it stays set, and the provider's lock is held for all of this.
 */
package app.analytics.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Timer;

public final class LocationTask extends BackgroundTask {
    public LocationTask(EventCache eventCache) {
    }

    @Override
    public final void execute() {
        LocationProvider locator;
        // The singleton is created lazily under the class lock, so concurrent tasks share one
        // provider.
        synchronized (LocationProvider.class) {
            if (LocationProvider.instance == null) {
                LocationProvider.instance = new LocationProvider();
            }
            locator = LocationProvider.instance;
        }
        synchronized (locator) {
            if (locator.failureCount < 3 && !locator.requesting && locator.enabled && locator.location == null) {
                Context applicationContext = AgentContext.getInstance().getApplicationContext();
                // Either permission is enough to go on, and failureCount is reset to zero once it
                // does.
                if (applicationContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        || applicationContext.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
                        == PackageManager.PERMISSION_GRANTED) {
                    locator.failureCount = 0;
                    String providerName;
                    // Only fine permission yields a provider name; with coarse permission alone,
                    // providerName is null and both calls below are skipped, but the timer is
                    // still armed.
                    if (applicationContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        providerName = "passive";
                    } else {
                        providerName = null;
                    }
                    if (!TextUtils.isEmpty(providerName)) {
                        // Asks for updates at most every 10000 ms with no minimum distance,
                        // delivered on the main thread's looper.
                        locator.locationManager.requestLocationUpdates(providerName, 10000L, 0.0F,
                                locator.locationListener, Looper.getMainLooper());
                    }
                    if (!TextUtils.isEmpty(providerName)) {
                        locator.locationManager.getLastKnownLocation(providerName);
                    }
                    // Records when the request expires, 90000 ms from now, the same as the timer
                    // delay.
                    locator.timeoutTime = System.currentTimeMillis() + 90000L;
                    // restart the timeout timer
                    Timer timer = locator.timer;
                    // Cancelling any earlier timer first keeps only one timeout pending.
                    if (timer != null) {
                        timer.cancel();
                        locator.timer = null;
                    }
                    (locator.timer = new Timer()).schedule(new LocationTimeoutTask(locator), 90000L);
                    locator.requesting = true;
                }
            }
        }
    }
}
