package app.analytics;

/**
 * The host of a provider login or a channel authorization: told when a login succeeded, when a
 * provider's login page must open, and of errors to show.
 */
public interface AnalyticsSink {

    /** A provider login succeeded. */
    void trackEvent(String event, String eventData);

    /** Opens the login page of the provider mvpdId for channelId. */
    void trackError(String mvpdId, String channelId, String loginUrl);

    /** Shows an error message to the user. */
    void setUserId(String message);
}
