package com.milefen.android.mobile.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.internal.d_2;
import com.facebook.internal.y;
import com.facebook.login.r;
import com.facebook.login.t;
import com.facebook.login.v;
import com.facebook.login.widget.LoginButton;
import com.milefen.android.R;
import com.google.firebase.auth.FirebaseAuth;

import app.auth.login.ProgressFragment;

import h.f.b0;
import h.f.g_2;
import h.f.k_2;
import h.f.m_2;
import h.f.q;
import h.j.c.o.p;

import java.util.HashSet;

/**
 * Facebook login screen. The LoginButton starts sign-in, and results come back through
 * onActivityResult to the callbacks held in callbackManager.
 */
public class FacebookLoginLoginFragment extends ProgressFragment implements
        View.OnClickListener {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public FirebaseAuth auth;

    public g_2 callbackManager;

    /**
     * Dismisses progress, then shows exactly one of the login and sign-out buttons.
     */
    public final void updateUi(p user) {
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
        d_2.a callback = ((d_2) callbackManager).a.get(requestCode);
        if (callback != null) {
            callback.a(resultCode, data);
        } else {
            Integer requestKey = requestCode;
            d_2.a staticCallback;
            // Only the lookup holds the class lock. The callback itself runs after the lock is
            // released.
            synchronized (d_2.class) {
                staticCallback = d_2.b.get(requestKey);
            }
            if (staticCallback != null) {
                staticCallback.a(resultCode, data);
            }
        }
    }

    @Override
    public void onClick (View v){
        int i = v.getId();
         // Only the sign-out button is registered with this listener. The login button is not
         // routed here.
         if (i == R.id.button_facebook_signout) {
            auth.b();
            t.b().e();
            updateUi(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HashSet<b0> loggingBehaviors = q.a_4;
        y.d();
        q.h(q.i);

        View rootView = inflater.inflate(R.layout.activity_facebook, container);

        rootView.findViewById(R.id.button_facebook_signout)
                .setOnClickListener(this);

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();

        // Initialize Facebook Login button
        callbackManager = new d_2();
        LoginButton loginButton = (LoginButton) rootView.findViewById(R.id.button_facebook_login);
        // Binding the button to this fragment sends the login result to this fragment's
        // onActivityResult, which is why that override exists.
        loginButton.setFragment(this);
        loginButton.setReadPermissions("email", "public_profile", "user_friends");
        g_2 manager = callbackManager;
        k_2<v> loginCallback = new k_2<v>() {
                    @Override
                    public void onSuccess(v loginResult) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(m_2 error) {
                    }
                };
        t loginManager = loginButton.getLoginManager();
        // The callback is stored in d_2's own map, so any other manager type throws m_2 instead of
        // silently losing the registration.
        if (!(manager instanceof d_2)) {
            throw new m_2("Unexpected CallbackManager, please use the provided Factory.");
        }
        // Register the login callback under the login request code
        d_2 managerImpl = (d_2) manager;
        int requestCode = ((d_2.b) null).Login.a();
        r callbackWrapper = new r(loginManager, loginCallback);
        y.b(callbackWrapper, "callback");
        // Stored under this code, so onActivityResult finds it in the instance map before it would
        // look at the static one.
        managerImpl.a.put(requestCode, callbackWrapper);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        p currentUser = auth.f;
        updateUi(currentUser);
    }
}
