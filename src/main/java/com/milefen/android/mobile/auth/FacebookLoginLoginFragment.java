package com.milefen.android.mobile.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.milefen.android.R;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.auth.login.FacebookLoginListener;
import app.auth.login.ProgressFragment;


/**
 * Facebook login screen. The Facebook SDK hands its login result to loginCallback (through
 * onActivityResult and callbackManager when the SDK runs); the callback signs in to Firebase with
 * the Facebook token. The login button is a plain button: the SDK's LoginButton and LoginManager
 * need an initialised SDK, which this build never starts (it would call Facebook's servers).
 */
public class FacebookLoginLoginFragment extends ProgressFragment implements
        View.OnClickListener {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public FirebaseAuth auth;

    public CallbackManager callbackManager;

    public FacebookCallback<LoginResult> loginCallback;

    /**
     * Dismisses progress, then shows exactly one of the login and sign-out buttons.
     */
    public final void updateUi(FirebaseUser user) {
        dismissProgress();

        if (user != null) {
            getView().findViewById(R.id.button_facebook_login).setVisibility(View.GONE);
            getView().findViewById(R.id.button_facebook_signout).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.button_facebook_login).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.button_facebook_signout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hand the result to the callback registered for this request code
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick (View v){
        int i = v.getId();
         if (i == R.id.button_facebook_signout) {
            auth.signOut();
            // Without an initialised SDK there is no Facebook session to end
            if (FacebookSdk.isInitialized()) {
                LoginManager.getInstance().logOut();
            }
            updateUi(null);
        } else if (i == R.id.button_facebook_login) {
            // The SDK's login dialog needs an initialised SDK, which this build never starts
            Toast.makeText(getActivity(), R.string.facebook_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.activity_facebook, container, false);

        rootView.findViewById(R.id.button_facebook_signout)
                .setOnClickListener(this);

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();

        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        rootView.findViewById(R.id.button_facebook_login).setOnClickListener(this);
        loginCallback = new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Sign in to Firebase with the Facebook token
                        showProgress();
                        auth.signInWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()))
                                .addOnCompleteListener(getActivity(), new FacebookLoginListener(FacebookLoginLoginFragment.this));
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                };

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser currentUser = auth.getCurrentUser();
        updateUi(currentUser);
    }
}
