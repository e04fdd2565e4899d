/*
 * Keeps every account and every ID, refresh and custom token in static maps behind the class lock,
 * so sign-up, sign-in and token exchange all share one registry that reset empties.
 */
package com.milefen.stubs.backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in service behind Firebase Auth: the process's one registry of accounts
 * and tokens. The Firebase Auth stand-in (com.google.firebase.auth) signs users up and in here and
 * gets their ID tokens; the backend stand-in maps an Authorization header back to the user, mints
 * the TV's custom tokens and exchanges them (and refresh tokens) for ID tokens.
 * Failures throw IllegalArgumentException with a message a user can read.
 */
public final class Identity {

    public static final String PASSWORD = "password";
    public static final String FACEBOOK = "facebook.com";

    private static final class Account {
        String uid;
        String email;
        String password;
        String provider;
        int verificationMails;
    }

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> idTokens = new HashMap<>();
    private static final Map<String, String> latestIdToken = new HashMap<>();
    private static final Map<String, String> refreshTokens = new HashMap<>();
    private static final Map<String, String> customTokens = new HashMap<>();
    private static final Map<String, String> facebookUsers = new HashMap<>();
    private static String signedInUid;

    private Identity() {
    }

    /** Forgets every account and token and signs the process's user out. */
    public static synchronized void reset() {
        accounts.clear();
        idTokens.clear();
        latestIdToken.clear();
        refreshTokens.clear();
        customTokens.clear();
        facebookUsers.clear();
        signedInUid = null;
    }

    /** Makes an e-mail and password account; returns its uid. */
    public static synchronized String createUser(String email, String password) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new IllegalArgumentException("The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            throw new IllegalArgumentException("The password must be at least 6 characters long.");
        }
        if (accountByEmail(email) != null) {
            throw new IllegalArgumentException("The email address is already in use by another account.");
        }
        return newAccount(email, password, PASSWORD).uid;
    }

    /** Checks an e-mail and password; returns the account's uid. */
    public static synchronized String signIn(String email, String password) {
        Account account = accountByEmail(email);
        if (account == null || !PASSWORD.equals(account.provider)) {
            throw new IllegalArgumentException("There is no account with this email address.");
        }
        if (!account.password.equals(password)) {
            throw new IllegalArgumentException("The password is wrong.");
        }
        return account.uid;
    }

    /** Signs in the user keyed by a Facebook access token, making the account on first use. */
    public static synchronized String signInWithFacebook(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalArgumentException("The Facebook sign-in gave no access token.");
        }
        // Accounts are keyed by the access-token string itself, which is never checked with
        // Facebook. Firebase Auth verifies the token and keys the account by the Facebook user, so
        // a later token for the same person reaches the same account there but makes a new one
        // here.
        String uid = facebookUsers.get(accessToken);
        if (uid == null) {
            uid = newAccount(null, null, FACEBOOK).uid;
            facebookUsers.put(accessToken, uid);
        }
        return uid;
    }

    /** The user's ID token: the latest one, or a new one when fresh is set or none was issued. */
    public static synchronized String idToken(String uid, boolean fresh) {
        if (!accounts.containsKey(uid)) {
            throw new IllegalArgumentException("This account no longer exists.");
        }
        String token = latestIdToken.get(uid);
        if (token == null || fresh) {
            // ID tokens here are opaque random strings that never expire, unlike Firebase Auth,
            // whose ID tokens are signed JWTs that expire after an hour.
            token = "idt-" + randomHex(16);
            idTokens.put(token, uid);
            latestIdToken.put(uid, token);
        }
        return token;
    }

    /** The uid an ID token was issued to, or null for an unknown token. */
    public static synchronized String uidOfIdToken(String idToken) {
        return idTokens.get(idToken);
    }

    public static synchronized boolean exists(String uid) {
        return uid != null && accounts.containsKey(uid);
    }

    /** The account's e-mail (null for a Facebook account or an unknown uid). */
    public static synchronized String email(String uid) {
        Account account = accounts.get(uid);
        return account != null ? account.email : null;
    }

    /** "password" or "facebook.com"; null for an unknown uid. */
    public static synchronized String provider(String uid) {
        Account account = accounts.get(uid);
        return account != null ? account.provider : null;
    }

    /** The uid of the account with this e-mail, or null. */
    public static synchronized String uidOfEmail(String email) {
        Account account = accountByEmail(email);
        return account != null ? account.uid : null;
    }

    /** A custom token for the user (what the backend hands the TV once a link code is attached). */
    public static synchronized String mintCustomToken(String uid) {
        // Custom tokens here are opaque and never expire, unlike Firebase custom tokens, which are
        // signed JWTs valid for at most an hour.
        String token = "ct-" + randomHex(24);
        customTokens.put(token, uid);
        return token;
    }

    /** Exchanges a custom token: {idToken, refreshToken}, or null for an unknown token. */
    static synchronized String[] exchangeCustomToken(String customToken) {
        String uid = customTokens.get(customToken);
        return exists(uid) ? newSession(uid) : null;
    }

    /** Exchanges a refresh token: {idToken, refreshToken}, or null for an unknown token. */
    static synchronized String[] refresh(String refreshToken) {
        String uid = refreshTokens.get(refreshToken);
        return exists(uid) ? newSession(uid) : null;
    }

    /** Notes that a verification mail went to the account's address. */
    public static synchronized void recordVerificationMail(String uid) {
        Account account = accounts.get(uid);
        if (account == null) {
            throw new IllegalArgumentException("This account no longer exists.");
        }
        account.verificationMails++;
    }

    /** How many verification mails went to this address. */
    public static synchronized int verificationMailsSent(String email) {
        Account account = accountByEmail(email);
        return account != null ? account.verificationMails : 0;
    }

    /** The uid of the user signed in to FirebaseAuth in this process, or null. */
    public static synchronized String signedInUid() {
        return exists(signedInUid) ? signedInUid : null;
    }

    public static synchronized void setSignedInUid(String uid) {
        signedInUid = uid;
    }

    private static String[] newSession(String uid) {
        String refreshToken = "rt-" + randomHex(24);
        refreshTokens.put(refreshToken, uid);
        return new String[]{idToken(uid, true), refreshToken};
    }

    private static Account newAccount(String email, String password, String provider) {
        Account account = new Account();
        account.uid = "uid" + randomHex(10);
        account.email = email;
        account.password = password;
        account.provider = provider;
        accounts.put(account.uid, account);
        return account;
    }

    private static Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
