/*
 * Runs loadUrl on a login screen's WebView.
 */
package app.login;

import android.webkit.WebView;

/**
 * Loads a page in a provider login screen's WebView; posted to that WebView, so it runs on the
 * main thread once the WebView can take it. The phone's and the TV's login fragments both use it.
 */
public class LoadUrlTask implements Runnable {

    /** A provider login screen: the WebView that shows the provider's pages. */
    public interface LoginScreen {
        WebView getWebView();
    }

    public final LoginScreen fragment;
    public final String url;

    public LoadUrlTask(LoginScreen fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        // getWebView is read at run time and must be non-null by then, which holds once the
        // screen's onCreateView has run.
        fragment.getWebView().loadUrl(url);
    }
}
