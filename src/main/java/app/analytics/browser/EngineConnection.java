package app.analytics.browser;

import android.content.ComponentName;

import f.d.a.i_2;
import f.d.a.k_2;

import app.analytics.core.ReportListener;

import java.lang.ref.WeakReference;

/**
 * The listener is held weakly so this connection does not keep it alive. Callbacks that arrive
 * after it is collected are dropped silently.
 */
public final class EngineConnection extends k_2 {

    public WeakReference<ReportListener> engineRef;

    public EngineConnection(ReportListener engine) {
        engineRef = new WeakReference<>(engine);
    }

    @Override
    public final void a(ComponentName componentName, i_2 engine) {
        ReportListener engineListener = engineRef.get();
        if (null != engineListener) {
            engineListener.onResult(engine);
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
