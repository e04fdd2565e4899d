package com.milefen.android.mobile.push;

import com.google.firebase.iid.FirebaseInstanceId;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.analytics.ApiClient;
import app.analytics.ApiResponseCallback;
import app.analytics.ServerApi;
import app.analytics.VoidResultNoop;

import java.util.HashMap;

public class StremiumFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(), so every service creation also reads the token.
        FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Sends the new token for the signed-in user; without one it goes at the next sign-in.
     */
    @Override
    public void onTokenRefresh() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        if (ApiClient.tokenProvider == null) {
            ApiClient.configure(getApplicationContext(), false);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pushToken", FirebaseInstanceId.getInstance().getToken());
        ServerApi.service.updatePushToken(params).enqueue(new ApiResponseCallback<Void>(new VoidResultNoop()));
    }
}
