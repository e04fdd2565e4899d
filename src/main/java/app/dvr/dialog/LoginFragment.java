package app.dvr.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.obtera.milefen.common.model.Mvpd;

import app.analytics.AnalyticsSink;
import app.analytics.ApiClient;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.login.LoadUrlTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV provider's web login. The host hands the provider over (loadLoginUrl), often before this
 * fragment is shown; its login page loads once the WebView exists. The provider's login pages live
 * under its login URL: when the site sends the WebView out of them, its login has ended. Then the
 * session is created from the cookies the site set, and the host (an AnalyticsSink) is told:
 * trackEvent on success, setUserId with the message on failure. A site that refuses the login
 * ends it with an "error" (and "error_description") parameter, as OAuth sites do.
 */
public class LoginFragment extends Fragment implements LoadUrlTask.LoginScreen {
    public Mvpd mvpd;
    public WebView webView;

    /** Keeps the provider and, when the WebView is already shown, loads its login page. */
    public void loadLoginUrl(Mvpd mvpd) {
        this.mvpd = mvpd;
        if (getView() != null) {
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
                if (mvpd != null && mvpd.getLoginUrl() != null && !url.startsWith(mvpd.getLoginUrl())) {
                    onLoginEnded(url);
                }
            }
        });
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mvpd != null && mvpd.getLoginUrl() != null) {
            webView.loadUrl(mvpd.getLoginUrl());
        }
    }

    /** The site's login has ended on the page url: create the session with what the site set. */
    public void onLoginEnded(String url) {
        final Mvpd provider = mvpd;
        final AnalyticsSink host = (AnalyticsSink) getActivity();
        Uri page = Uri.parse(url);
        String error = page.getQueryParameter("error");
        if (error != null) {
            String description = page.getQueryParameter("error_description");
            host.setUserId(description != null ? description : error);
            return;
        }

        String cookies = CookieManager.getInstance().getCookie(provider.getLoginUrl());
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
                host.trackEvent(provider.getChannelId(), provider.getId());
            }

            @Override
            public void handleFailure(String message) {
                host.setUserId(message);
            }
        };
        if (provider.getChannelId() != null) {
            String deviceId = ApiClient.deviceId != null ? ApiClient.deviceId : "";
            ServerApi.authorizeChannel(cookies, deviceId, provider.getChannelId(), map, listener);
        } else {
            ServerApi.createThirdPartySession(provider.getId(), map, listener);
        }
    }
}
