package app.auth.login;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.android.mobile.auth.FacebookLoginLoginFragment;

import app.analytics.Analytics;

import h.j.b.c.n.d_2;
import h.j.b.c.n.i_2;
import h.j.c.o.p;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completion listener for Facebook sign-in; both outcomes end by dismissing the progress dialog.
 */
public class FacebookLoginListener implements d_2<Object> {
    public final FacebookLoginLoginFragment fragment;

    public FacebookLoginListener(FacebookLoginLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(i_2<Object> task) {
        if (task.m()) {
            // Sign in success, update UI with the signed-in user's information
            p user = fragment.auth.f;
            fragment.updateUi(user);

            // updateUi has already run with a possibly null user; analytics need a user.
            if (user != null) {
                Analytics.identifyUser(user.A(), user.w());

                String email = user.w();
                // A JSONException drops only the account_created event; the refresh still runs.
                try {
                    JSONObject packet = new JSONObject();
                    packet.put("Type", "Facebook");
                    packet.put("Email", email);
                    Analytics.logEvent("account_created", packet);
                } catch (JSONException e) {
                }
            }
            // Fetched only on success; a null activity fails the instanceof check.
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof VideoBrowserActivity) {
                ((VideoBrowserActivity) activity).refreshLogin(true);
            }
        } else {
            // If sign in fails, log it and display a message to the user.
            String error = task.h().getMessage();
            // The message from task.h() is logged as login_failed and also appended to the toast;
            // a JSONException drops only the event.
            try {
                JSONObject packet = new JSONObject();
                packet.put("Error", error);
                Analytics.logEvent("login_failed", packet);
            } catch (JSONException e) {
            }

            task.h();
            Toast.makeText(fragment.getActivity(), "Authentication failed: " + error,
                    Toast.LENGTH_SHORT).show();
            fragment.updateUi(null);
        }

        fragment.dismissProgress();
    }
}
