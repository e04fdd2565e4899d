/*
 * Defines the SDK event carrying the latest connectivity flag to subscribers.
 */
package app.analytics.core;

public final class NetworkStateEvent extends SdkEvent {

    public boolean connected;

    public NetworkStateEvent() {
        super("com.flurry.android.sdk.NetworkStateEvent");
    }
}
