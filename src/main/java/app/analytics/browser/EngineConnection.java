/*
 * Forwards Custom Tabs service events to a report listener: a connected client goes to onResult,
 * and a disconnect calls onDone.
 */
package app.analytics.browser;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import app.analytics.core.ReportListener;

import java.lang.ref.WeakReference;

public final class EngineConnection extends CustomTabsServiceConnection {

    /**
     * Held weakly so this connection does not keep the listener alive; once the listener is
     * collected, both callbacks do nothing.
     */
    public WeakReference<ReportListener> engineRef;

    public EngineConnection(ReportListener engine) {
        engineRef = new WeakReference<>(engine);
    }

    @Override
    public final void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
        ReportListener engineListener = engineRef.get();
        if (null != engineListener) {
            engineListener.onResult(client);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        ReportListener engineListener = engineRef.get();
        if (null != engineListener) {
            engineListener.onDone();
        }
    }
}
