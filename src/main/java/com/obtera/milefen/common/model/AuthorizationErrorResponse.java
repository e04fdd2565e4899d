/*
 * Carries the fields of a refused playback's error body: the error type, a message, the provider
 * id and the login URL, all read-only here. Jackson skips fields it does not know, so extra fields
 * in the body do not stop it being read.
 */
package com.obtera.milefen.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The error body of a refused channel playback. PROMPT_AUTHENTICATION asks the user to sign in
 * to the provider again at loginUrl.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizationErrorResponse {

    public enum ErrorType {
        PROMPT_AUTHENTICATION,
        NOT_AUTHORIZED
    }

    private ErrorType errorType;
    private String errorMessage;
    private String mvpd;
    private String loginUrl;

    public ErrorType getErrorType() {
        return this.errorType;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getMvpd() {
        return this.mvpd;
    }

    public String getLoginUrl() {
        return this.loginUrl;
    }
}
