/*
 * Handles the end of a Facebook credential sign-in. Success updates the UI, identifies the user to
 * Analytics, logs account_created and refreshes a VideoBrowserActivity host's login. Failure logs
 * login_failed with the error message, shows that message in a toast and clears the user shown.
 * The progress dialog is dismissed after both outcomes.
 */
package app.auth.login;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.android.mobile.auth.FacebookLoginLoginFragment;

import app.analytics.Analytics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginListener implements OnCompleteListener<AuthResult> {
    public final FacebookLoginLoginFragment fragment;

    public FacebookLoginListener(FacebookLoginLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // Sign in success, update UI with the signed-in user's information
            FirebaseUser user = fragment.auth.getCurrentUser();
            fragment.updateUi(user);

            if (user != null) {
                Analytics.identifyUser(user.getUid(), user.getEmail());

                String email = user.getEmail();
                try {
                    JSONObject packet = new JSONObject();
                    // Sent on each successful Facebook sign-in, not only the first, with Type set
                    // to Facebook.
                    packet.put("Type", "Facebook");
                    packet.put("Email", email);
                    Analytics.logEvent("account_created", packet);
                } catch (JSONException e) {
                }
            }
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof VideoBrowserActivity) {
                ((VideoBrowserActivity) activity).refreshLogin(true);
            }
        } else {
            // If sign in fails, log it and display a message to the user.
            String error = task.getException().getMessage();
            // The message from task.getException() is logged as login_failed and also appended to the toast;
            // a JSONException drops only the event.
            try {
                JSONObject packet = new JSONObject();
                packet.put("Error", error);
                Analytics.logEvent("login_failed", packet);
            } catch (JSONException e) {
            }

            Toast.makeText(fragment.getActivity(), "Authentication failed: " + error,
                    Toast.LENGTH_SHORT).show();
            fragment.updateUi(null);
        }

        // Runs after both branches, so the dialog closes on success and on failure.
        fragment.dismissProgress();
    }
}
