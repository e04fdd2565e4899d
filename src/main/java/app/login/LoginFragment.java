/*
 * Like the phone's login screen, it loads the provider's login page as soon as both the provider
 * and the WebView exist, in either order. setProvider covers a provider handed over after the view
 * exists, and onViewCreated covers the reverse. Nothing is saved in the instance state here. When
 * the login ends, the device's ANDROID_ID is read and passed to ProviderLogin.
 */
package app.login;

import android.app.Fragment;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtera.milefen.common.model.Mvpd;

import app.analytics.LoginHost;

/**
 * The TV's provider (MVPD) login: the provider's own sign-in pages in a WebView, as on the phone.
 * The provider is handed over (setProvider) before this fragment is attached, so its login page
 * loads once the WebView exists. ProviderLogin, shared with the phone's login, sees the login end
 * and creates the session, sending this device's ANDROID_ID; the host (a LoginHost) is told
 * how it went.
 */
public class LoginFragment extends Fragment implements ProviderLogin.Screen {
    /**
     * Null until setProvider runs; ProviderLogin's WebView ignores finished pages until then.
     */
    public Mvpd provider;
    public WebView webView;

    /** Keeps the provider and, when the WebView is already there, loads its login page. */
    public void setProvider(Mvpd mvpd) {
        provider = mvpd;
        // webView is set only in onCreateView; before that, onViewCreated loads the page instead.
        if (webView != null) {
            webView.loadUrl(mvpd.getLoginUrl());
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public Mvpd getProvider() {
        return provider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = ProviderLogin.createWebView(getActivity(), this);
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
        // Read at each login end. ProviderLogin sends an empty string when it is null.
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The host activity must implement LoginHost, or the cast throws.
        ProviderLogin.onLoginEnded(url, provider, (LoginHost) getActivity(), deviceId);
    }
}
