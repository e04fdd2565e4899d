package app.login;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtera.milefen.common.model.Mvpd;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.AnalyticsSink;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;

/**
 * The TV's provider (MVPD) login: the provider's own sign-in pages in a WebView, as on the phone.
 * The provider is handed over (setProvider) before this fragment is attached, so its login page
 * loads once the WebView exists. When the site sends the WebView out of the pages under its login
 * URL, its login has ended: the session is created from the cookies the site set, and the host (an
 * AnalyticsSink) is told, trackEvent on success, setUserId with the message on failure. A site that
 * refuses the login ends it with an "error" (and "error_description") parameter.
 */
public class LoginFragment extends Fragment implements LoadUrlTask.LoginScreen {
    public Mvpd provider;
    public WebView webView;

    /** Keeps the provider and, when the WebView is already there, loads its login page. */
    public void setProvider(Mvpd mvpd) {
        provider = mvpd;
        if (webView != null) {
            webView.loadUrl(mvpd.getLoginUrl());
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (provider != null && provider.getLoginUrl() != null && !url.startsWith(provider.getLoginUrl())) {
                    onLoginEnded(url);
                }
            }
        });
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (provider != null && provider.getLoginUrl() != null) {
            webView.loadUrl(provider.getLoginUrl());
        }
    }

    /** The site's login has ended on the page url: create the session with what the site set. */
    public void onLoginEnded(String url) {
        final Mvpd mvpd = provider;
        final AnalyticsSink host = (AnalyticsSink) getActivity();
        Uri page = Uri.parse(url);
        String error = page.getQueryParameter("error");
        if (error != null) {
            String description = page.getQueryParameter("error_description");
            host.setUserId(description != null ? description : error);
            return;
        }

        String cookies = CookieManager.getInstance().getCookie(mvpd.getLoginUrl());
        JSONObject cookieMap = new JSONObject();
        if (cookies == null) {
            cookies = "";
        } else {
            for (String cookie : cookies.split(";")) {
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
                host.trackEvent(mvpd.getChannelId(), mvpd.getId());
            }

            @Override
            public void handleFailure(String message) {
                host.setUserId(message);
            }
        };
        if (mvpd.getChannelId() != null) {
            String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            ServerApi.authorizeChannel(cookies, deviceId != null ? deviceId : "", mvpd.getChannelId(), map, listener);
        } else {
            ServerApi.createThirdPartySession(mvpd.getId(), map, listener);
        }
    }
}
