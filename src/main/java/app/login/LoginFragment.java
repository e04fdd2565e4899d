package app.login;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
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
import app.analytics.ApiClient;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;

/**
 * The TV's provider (MVPD) login: the provider's own sign-in page in a WebView. The provider is
 * handed over before the fragment is attached (setProvider), so the page is loaded once the view
 * exists. When the WebView leaves the login page, the site's login is over: the cookies the site
 * set become the provider session on the backend, and the host (an AnalyticsSink) is told.
 */
public class LoginFragment extends Fragment {
    public Mvpd provider;
    public WebView webView;

    public void setProvider(Mvpd mvpd) {
        provider = mvpd;
        if (webView != null) {
            webView.loadUrl(mvpd.getLoginUrl());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded(url);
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

    /**
     * A page other than the login page itself (the query aside) ends the site's login.
     */
    public void onPageLoaded(String url) {
        String loginUrl = provider.getLoginUrl();
        if (url == null || withoutQuery(url).equals(withoutQuery(loginUrl))) {
            return;
        }
        String cookies = CookieManager.getInstance().getCookie(loginUrl);
        String cookieMap = "";
        if (cookies != null && !cookies.isEmpty()) {
            JSONObject map = new JSONObject();
            try {
                for (String cookie : cookies.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    map.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
            } catch (JSONException e) {
                // a cookie name JSON cannot hold is left out
            }
            cookieMap = map.toString();
        } else {
            cookies = "";
        }
        String deviceId = ApiClient.deviceId != null ? ApiClient.deviceId : "";
        ServerApi.authorizeChannel(cookies, deviceId, provider.getChannelId(), cookieMap,
                new ThreadedResultListener<String>() {
                    @Override
                    public void handleResult(String providerId) {
                        if (getActivity() instanceof AnalyticsSink) {
                            ((AnalyticsSink) getActivity()).trackEvent(provider.getChannelId(), provider.getId());
                        }
                    }

                    @Override
                    public void handleFailure(String errMsg) {
                        if (getActivity() instanceof AnalyticsSink) {
                            ((AnalyticsSink) getActivity()).setUserId(errMsg);
                        }
                    }
                });
    }

    private static String withoutQuery(String url) {
        Uri uri = Uri.parse(url);
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }
}
