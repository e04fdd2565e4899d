/*
 * Two boolean queries: being online and being on Wi-Fi.
 */
package app.analytics.core;

public interface ConnectionState {
    // == PUBLIC METHODS ==
    boolean isOnline();

    boolean isWifi();
}
