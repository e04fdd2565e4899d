/*
 * The provider can arrive through loadLoginUrl before or after the view exists, and both orders
 * end with the login page loaded. loadLoginUrl loads the page itself when the view is there;
 * otherwise onViewCreated loads it. The provider is saved in the instance state so a recreated
 * fragment can reload its page. The WebView from ProviderLogin calls onLoginEnded, which reads
 * getProvider and the host activity.
 */
package app.dvr.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.obtera.milefen.common.model.Mvpd;

import app.analytics.LoginHost;
import app.analytics.ApiClient;
import app.login.ProviderLogin;

/**
 * The phone's TV provider web login. The host hands the provider over (loadLoginUrl), often before
 * this fragment is shown; its login page loads once the WebView exists. ProviderLogin, shared with
 * the TV's login, sees the login end and creates the session, sending ApiClient's device id; the
 * host (a LoginHost) is told how it went.
 */
public class LoginFragment extends Fragment implements ProviderLogin.Screen {
    /**
     * Null until loadLoginUrl runs or onCreate restores it. ProviderLogin's WebView starts no
     * login end while it is null.
     */
    public Mvpd mvpd;
    /**
     * Set in onCreateView; ProviderLogin.Screen exposes it through getWebView.
     */
    public WebView webView;

    /** Keeps the provider and, when the WebView is already shown, loads its login page. */
    public void loadLoginUrl(Mvpd mvpd) {
        this.mvpd = mvpd;
        // getView() is non-null only after onCreateView, which has already set webView.
        if (getView() != null) {
            webView.loadUrl(mvpd.getLoginUrl());
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public Mvpd getProvider() {
        return mvpd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A login screen put back after a rotation gets its provider back, and so its page.
        if (mvpd == null && savedInstanceState != null) {
            mvpd = (Mvpd) savedInstanceState.getSerializable("mvpd");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mvpd goes in as a Serializable, the form onCreate reads back.
        outState.putSerializable("mvpd", mvpd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned WebView calls back into this screen when the site leaves the provider's
        // login pages.
        webView = ProviderLogin.createWebView(getActivity(), this);
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A provider without a login URL loads nothing.
        if (mvpd != null && mvpd.getLoginUrl() != null) {
            webView.loadUrl(mvpd.getLoginUrl());
        }
    }

    /** The site's login has ended on the page url: create the session with what the site set. */
    public void onLoginEnded(String url) {
        // The host activity must implement LoginHost, or the cast throws.
        ProviderLogin.onLoginEnded(url, mvpd, (LoginHost) getActivity(), ApiClient.deviceId);
    }
}
