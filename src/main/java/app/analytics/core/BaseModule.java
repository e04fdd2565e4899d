/*
 * Gives modules fixed init and destroy entry points that delegate to subclass hooks, passing the
 * Context to onModuleInit.
 */
package app.analytics.core;

import android.content.Context;

import com.flurry.sdk.df;

public abstract class BaseModule implements df {

    public void init(Context context) {
        onModuleInit(context);
    }

    public void destroy() {
        onModuleDestroy();
    }

    public abstract void onModuleInit(Context context);

    public abstract void onModuleDestroy();
}
