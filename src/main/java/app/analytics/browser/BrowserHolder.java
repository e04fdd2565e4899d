/*
 * Offers one shared static slot for a BrowserHolder, null until assigned.
 */
package app.analytics.browser;

public final class BrowserHolder {

    public static BrowserHolder instance;
}
