/*
 * Signs in to Firebase through Facebook Login and toggles between a login and a sign-out button.
 * onCreateView initialises the Facebook SDK, creates a CallbackManager, and sets up the
 * LoginButton with this fragment, the permissions to request and a callback. Facebook's result
 * arrives in onActivityResult and is passed to the CallbackManager, which calls onSuccess.
 * onSuccess then exchanges the Facebook access token for a Firebase credential and signs in,
 * passing the outcome to FacebookLoginListener. Sign-out ends both the Firebase and the Facebook
 * session, and onStart sets the buttons from the current Firebase user.
 */
package com.milefen.android.mobile.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.milefen.android.R;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.auth.login.FacebookLoginListener;
import app.auth.login.ProgressFragment;


public class FacebookLoginLoginFragment extends ProgressFragment implements
        View.OnClickListener {

    public FirebaseAuth auth;

    /**
     * The same instance must be registered with the login button and fed by onActivityResult, or
     * the login callback is never reached.
     */
    public CallbackManager callbackManager;

    /**
     * Hides the login button while a user is signed in and shows sign-out instead, and the reverse
     * when the user is null.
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
        // Hand the result to the callback registered for this request code, else to a static one
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick (View v){
        int id = v.getId();
         // Only sign-out is handled here; the Facebook LoginButton handles its own clicks through
         // the SDK.
         if (id == R.id.button_facebook_signout) {
            auth.signOut();
            // Logging out of Facebook as well as Firebase means the next login goes through
            // Facebook again instead of reusing its session.
            LoginManager.getInstance().logOut();
            updateUi(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getContext().getApplicationContext());

        View rootView = inflater.inflate(R.layout.activity_facebook, container, false);

        rootView.findViewById(R.id.button_facebook_signout)
                .setOnClickListener(this);

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();

        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = rootView.findViewById(R.id.button_facebook_login);
        // Binding the button to this fragment makes the login result come back through this
        // fragment's onActivityResult.
        loginButton.setFragment(this);
        // These are the read permissions the Facebook login dialog asks the user to grant.
        loginButton.setReadPermissions("email", "public_profile", "user_friends");
        FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Sign in to Firebase with the Facebook token
                        showProgress();
                        // The token string from the Facebook login becomes a Firebase credential;
                        // the listener gets this fragment so it can update the UI when sign-in
                        // completes.
                        auth.signInWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()))
                                .addOnCompleteListener(getActivity(), new FacebookLoginListener(FacebookLoginLoginFragment.this));
                    }

                    // Progress is shown only in onSuccess, so a cancelled or failed Facebook login
                    // leaves no spinner to dismiss.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                };
        // Ties the callback to callbackManager, which is how results forwarded from
        // onActivityResult reach onSuccess.
        loginButton.registerCallback(callbackManager, loginCallback);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser currentUser = auth.getCurrentUser();
        updateUi(currentUser);
    }
}
