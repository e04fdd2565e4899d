/*
 * Handles the end of an email account creation. On success it updates the UI with the current
 * user, identifies that user to Analytics, logs an account_created event, and asks a
 * VideoBrowserActivity host to refresh its login. On failure it shows a toast and clears the user
 * shown. The progress dialog is dismissed after either outcome.
 */
package app.auth.login;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.android.mobile.auth.EmailPasswordLoginFragment;

import app.analytics.Analytics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSignupListener implements OnCompleteListener<AuthResult> {
    public final EmailPasswordLoginFragment fragment;

    public EmailSignupListener(EmailPasswordLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(final Task<AuthResult> task) {
        FragmentActivity activity = fragment.getActivity();
        if (task.isSuccessful()) {
            FirebaseUser user = fragment.auth.getCurrentUser();
            fragment.updateUi(user);

            // A null current user skips the analytics but still gets the login refresh below.
            if (user != null) {
                Analytics.identifyUser(user.getUid(), user.getEmail());

                String email = user.getEmail();
                try {
                    JSONObject packet = new JSONObject();
                    packet.put("Type", "Email");
                    packet.put("Email", email);
                    // The event records the sign-up type and email; a JSONException while building
                    // it drops only the event, not the login refresh.
                    Analytics.logEvent("account_created", packet);
                } catch (JSONException e) {
                }
            }
            if (activity instanceof VideoBrowserActivity) {
                ((VideoBrowserActivity) activity).refreshLogin(true);
            }
        } else {
            Toast.makeText(fragment.getActivity(), "Authentication failed.", Toast.LENGTH_SHORT).show();
            fragment.updateUi(null);
        }
        fragment.dismissProgress();
    }

}
