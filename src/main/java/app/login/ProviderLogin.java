/*
 * Creates a WebView for a provider login screen and finishes the login when the site leaves the
 * login pages. createWebView's client checks every finished page against the provider's login URL
 * and calls the screen's onLoginEnded outside it. onLoginEnded handles an error query first.
 * Otherwise it turns the cookies stored for the login URL into a JSON map and asks the backend for
 * a channel authorization or a third-party session. The listener's result goes to the LoginHost.
 */
package app.login;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtera.milefen.common.model.Mvpd;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.LoginHost;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;

/**
 * The provider (MVPD) web login that the phone's and the TV's LoginFragment share. The provider's
 * login pages live under its login URL: when the site sends the WebView out of them, its login has
 * ended. Then the session is created from the cookies the site set, and the host (a LoginHost)
 * is told: onLoginSucceeded on success, onLoginFailed with the message on failure. A site that
 * refuses the login ends it with an "error" (and "error_description") parameter, as OAuth sites do.
 */
public final class ProviderLogin {

    /** A provider login screen: its provider (null until handed over) and where its login ends. */
    public interface Screen extends LoadUrlTask.LoginScreen {
        Mvpd getProvider();

        void onLoginEnded(String url);
    }

    /**
     * Only static methods; no instance is made.
     */
    private ProviderLogin() {
    }

    /** The screen's WebView, which tells the screen when the site leaves its provider's login pages. */
    public static WebView createWebView(Context context, final Screen screen) {
        WebView webView = new WebView(context);
        // JavaScript and DOM storage are turned on for the provider's sign-in pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // CookieManager is process-wide, so the site's cookies stay readable when onLoginEnded
        // runs.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Mvpd provider = screen.getProvider();
                if (provider != null && provider.getLoginUrl() != null && !url.startsWith(provider.getLoginUrl())) {
                    screen.onLoginEnded(url);
                }
            }
        });
        return webView;
    }

    /**
     * The site's login has ended on the page url: create the provider's session with what the site
     * set; a provider with a channel is authorized for this device (deviceId, null sent as "").
     */
    public static void onLoginEnded(String url, final Mvpd provider, final LoginHost host, String deviceId) {
        Uri page = Uri.parse(url);
        // An error parameter is checked before the cookies, and no session is requested.
        String error = page.getQueryParameter("error");
        if (error != null) {
            String description = page.getQueryParameter("error_description");
            // The description is shown when present, else the bare error code.
            host.onLoginFailed(description != null ? description : error);
            return;
        }

        // Only cookies stored for the login URL are read; a null result becomes "" below.
        String cookies = CookieManager.getInstance().getCookie(provider.getLoginUrl());
        JSONObject cookieMap = new JSONObject();
        if (cookies == null) {
            cookies = "";
        } else {
            for (String cookie : cookies.split(";")) {
                // The limit of 2 keeps any "=" in the value. "a=1; b=x=y; c" gives
                // {"a":"1","b":"x=y","c":""}.
                String[] pair = cookie.trim().split("=", 2);
                try {
                    cookieMap.put(pair[0], pair.length > 1 ? pair[1] : "");
                } catch (JSONException e) {
                    // a cookie without a name is left out
                }
            }
        }
        // Nothing set is sent as nothing, and the backend refuses the session
        String map = cookieMap.length() > 0 ? cookieMap.toString() : "";

        ThreadedResultListener<String> listener = new ThreadedResultListener<String>() {
            @Override
            public void handleResult(String result) {
                host.onLoginSucceeded(provider.getChannelId(), provider.getId());
            }

            @Override
            public void handleFailure(String message) {
                host.onLoginFailed(message);
            }
        };
        // A provider with a channel gets a channel authorization with the raw cookie header, the
        // device id and the map. Otherwise a session is made from the provider id and the map.
        if (provider.getChannelId() != null) {
            ServerApi.authorizeChannel(cookies, deviceId != null ? deviceId : "", provider.getChannelId(), map, listener);
        } else {
            ServerApi.createThirdPartySession(provider.getId(), map, listener);
        }
    }
}
