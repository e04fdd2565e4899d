/*
 * Obtains, refreshes and stores a Firebase ID token on the device. Called with a custom token,
 * fetchIdToken gets a token from the backend through ServerApi, posts it to the verifyCustomToken
 * endpoint and saves the result. Called with null, it returns the cached token, refreshing it
 * first through the secure-token endpoint when it has expired. The token and its file are static,
 * shared by every instance. The constructor loads the token from the app's files directory, and
 * saveToken writes each new value back as JSON.
 */
package com.milefen.android.androidtv;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.milefen.android.R;
import com.milefen.android.model.AuthTokenResponse;

import json.mapper.ObjectMapperProvider;
import app.analytics.ServerApi;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

import retrofit2.Response;

public class FirebaseRestAuth {
    public static final ObjectMapper objectMapper = ObjectMapperProvider.getMapper();
    /**
     * Loaded by the constructor, replaced by saveToken, and set to null when a refresh fails.
     */
    public static FirebaseToken currentToken = null;

    public static FirebaseRestAuth instance = null;
    public static File tokenFile = null;

    public String firebaseWebKey;

    /**
     * Lazily creates one instance; the context of the first call supplies the web key and the
     * token file, and later contexts are not used.
     */
    public static FirebaseRestAuth getInstance(Context context) {
        if(instance == null) {
            instance = new FirebaseRestAuth(context);
        }
        return instance;
    }

    /**
     * A missing or unreadable token file throws an IOException that is caught and printed, so
     * currentToken keeps its previous value, which is null at first.
     */
    public FirebaseRestAuth(Context context) {
        firebaseWebKey = context.getString(R.string.firebase_web_key);
        tokenFile = new File(context.getFilesDir(), "firebaseAuthRestToken");
        try {
            currentToken = objectMapper.readValue(tokenFile, objectMapper.getTypeFactory().constructType(FirebaseToken.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs blocking network calls, so it must run off the main thread. It returns the ID
     * token, or null when no token could be obtained. With a custom token, a failed exchange also
     * clears the cached token.
     */
    public String fetchIdToken(String customToken) {
        if(customToken != null)
        {
            StringBuffer response = new StringBuffer();
            try {
                Response<AuthTokenResponse> apiResponse;
                AuthTokenResponse body;
                // Retrofit's execute() is synchronous; an unsuccessful reply or an IOException
                // leaves the response buffer empty.
                apiResponse = ServerApi.service.getExternalToken(customToken).execute();
                if (apiResponse.isSuccessful()) {
                    body = apiResponse.body();
                    response.append(body.getToken());
                } else {
                    apiResponse.errorBody().string();
                }

            } catch (IOException e) {
                // A failed request leaves the response empty
            }

            // Only a non-empty backend token goes on to verification; otherwise control falls
            // through to return null.
            if(response.length() > 0) {
                String queryToken = response.toString();
                HttpURLConnection connection = null;
                FirebaseToken firebaseToken = null;
                try {
                    // The endpoint can be overridden with a system property; the web key travels
                    // as the key query parameter.
                    URL url = new URL(System.getProperty("milefen.auth.verifyUrl", "https://www.googleapis.com/identitytoolkit/v3/relyingparty/verifyCustomToken")+"?key="+firebaseWebKey);
                    connection  = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                    OutputStream os = connection.getOutputStream();
                    OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                    // JSON body with the backend token and returnSecureToken set to true;
                    // FirebaseToken expects idToken, refreshToken and expiresIn in the reply.
                    String input = objectMapper.createObjectNode()
                            .put("token", queryToken)
                            .put("returnSecureToken", true)
                            .toString();
                    osw.write(input);
                    osw.flush();
                    osw.close();
                    connection.connect();

                    int responseCode=connection.getResponseCode();
                    // HttpURLConnection throws from getInputStream on an error status, so a
                    // non-200 reply lands in the catch and firebaseToken stays null.
                    String responseBody = IOUtils.toString(connection.getInputStream(), "UTF-8");

                    if(connection.getResponseCode() == 200) {
                        JsonNode responseJson = objectMapper.readTree(responseBody);
                        firebaseToken = new FirebaseToken(responseJson);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }  finally {
                    connection.disconnect();
                }
                // Saved even when null, so a failed exchange clears the cached token in memory and
                // on disk, and the method returns null.
                saveToken(firebaseToken);
                return (currentToken != null ? currentToken.getIdToken() : null);

            }
        }
        else {
            // Without a custom token, the cached token is refreshed only when it has expired; an
            // unexpired token is returned at once below.
            if(currentToken != null && currentToken.isExpired()){
                String refreshToken = currentToken.getRefreshToken();
                FirebaseToken firebaseToken = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(System.getProperty("milefen.auth.refreshUrl", "https://securetoken.googleapis.com/v1/token")+"?key="+firebaseWebKey);
                    connection  = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    OutputStream os = connection.getOutputStream();
                    OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                    // Form-encoded refresh grant; URLEncoder escapes the refresh token for the
                    // body.
                    String input = "grant_type=refresh_token&refresh_token="+URLEncoder.encode(refreshToken, "UTF-8");
                    osw.write(input);
                    osw.flush();
                    osw.close();
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    String responseBody = IOUtils.toString(connection.getInputStream(), "UTF-8");

                    if (connection.getResponseCode() == 200) {
                        JsonNode responseJson = objectMapper.readTree(responseBody);
                        firebaseToken = new FirebaseToken(responseJson);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }  finally {
                    connection.disconnect();
                }

                if(firebaseToken != null) {
                    saveToken(firebaseToken);
                    return currentToken.getIdToken();
                } else {
                    // Only memory is cleared: the file keeps the old token, so a new process
                    // reloads it and tries the refresh again.
                    currentToken = null;
                }
            } else if(currentToken != null) {
                return currentToken.getIdToken();
            }
        }
        return null;
    }

    /**
     * Sets the in-memory token first; if the file write fails, the error is printed and the new
     * value stays in memory only.
     */
    public final void saveToken(FirebaseToken firebaseToken) {
        currentToken = firebaseToken;
        try {
            objectMapper.writeValue(tokenFile, firebaseToken);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class FirebaseToken {
        public FirebaseToken() {
        }

        private String idToken;
        private String refreshToken;
        private Long expiresIn;
        private Long creationTimestamp;

        public Long getCreationTimestamp() {
            return creationTimestamp;
        }

        public Long getExpiresIn() {
            return expiresIn;
        }

        public String getIdToken() {
            return idToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
        @JsonIgnore
        public boolean isExpired() {
            // Example: created at time t with expiresIn 3600, the token counts as expired from t +
            // 3,600,000 ms. A missing timestamp or lifetime also counts as expired.
            return (creationTimestamp == null || expiresIn == null || (creationTimestamp + (expiresIn * 1000) <= System.currentTimeMillis()));
        }

        public FirebaseToken(JsonNode json) {
            // Two reply shapes: verifyCustomToken replies name their kind and use camelCase
            // fields, while refresh replies use snake_case. Both stamp creation with the device
            // clock at parse time, and asLong also converts numeric text.
            boolean fromCustomToken = json.has("kind") && "identitytoolkit#VerifyCustomTokenResponse".equals(json.get("kind").asText());
            if(fromCustomToken) {
                idToken = json.get("idToken").asText();
                refreshToken = json.get("refreshToken").asText();
                expiresIn = json.get("expiresIn").asLong();
                creationTimestamp = System.currentTimeMillis();
            } else {
                idToken = json.get("id_token").asText();
                refreshToken = json.get("refresh_token").asText();
                expiresIn = json.get("expires_in").asLong();
                creationTimestamp = System.currentTimeMillis();
            }
        }
    }
}
