/*
 * Holds one value, the token string, read through getToken; there is no setter.
 */
package com.milefen.android.model;

/**
 * The answer to a TV link-code poll: the custom token of the account the code was attached to.
 */
public class AuthTokenResponse {

    private String token;

    public String getToken() {
        return this.token;
    }
}
