package app.analytics;

/**
 * The host of a provider login or a channel authorization: told when a login succeeded, when a
 * provider's login page must open, and of errors to show.
 */
public interface LoginHost {

    /** A provider login succeeded. */
    void onLoginSucceeded(String channelId, String mvpdId);

    /** Opens the login page of the provider mvpdId for channelId. */
    void openProviderLogin(String mvpdId, String channelId, String loginUrl);

    /** Shows an error message to the user. */
    void onLoginFailed(String message);
}
