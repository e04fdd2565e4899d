/*
 * Defines an SDK event type tagged with the ad configuration event name.
 */
package app.analytics.core;

public final class AdConfigurationEvent extends SdkEvent {

    public AdConfigurationEvent() {
        super("com.flurry.android.sdk.AdConfigurationEvent");
    }
}
