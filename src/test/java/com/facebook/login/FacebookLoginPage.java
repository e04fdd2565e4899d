/*
 * Turns a started Facebook login intent into the result intent that grants a token, so a test can
 * answer that login itself.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/**
 * Plays Facebook's login page, an outside site: the answer FacebookActivity hands back when the
 * user allows the app. Its request and result classes are package-private, hence this package.
 */
public final class FacebookLoginPage {

    private FacebookLoginPage() {
    }

    /** The result intent for the login request in the started intent, carrying a token. */
    public static Intent allow(Intent started, String token, String userId) {
        // If the started intent lacks the request bundle, getBundleExtra returns null and this
        // line throws.
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token reuses the request's application id and permissions and is marked as coming
        // from the web view source.
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId,
                request.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createTokenResult(request, accessToken));
    }
}
