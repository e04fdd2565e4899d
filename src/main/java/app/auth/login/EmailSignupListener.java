package app.auth.login;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.android.mobile.auth.EmailPasswordLoginFragment;

import app.analytics.Analytics;

import h.j.b.c.n.d_2;
import h.j.b.c.n.i_2;
import h.j.c.o.p;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completion listener for email account creation; the progress dialog is dismissed last on either
 * outcome.
 */
public class EmailSignupListener implements d_2<Object> {
    public final EmailPasswordLoginFragment fragment;

    public EmailSignupListener(EmailPasswordLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(final i_2<Object> task) {
        FragmentActivity activity = fragment.getActivity();
        if (task.m()) {
            // updateUi runs even when the user is null; identification and the account_created
            // event need a user.
            p user = fragment.auth.f;
            fragment.updateUi(user);

            if (user != null) {
                Analytics.identifyUser(user.A(), user.w());

                String email = user.w();
                // A JSONException drops only the analytics event; the refresh and dismissal below
                // still run.
                try {
                    JSONObject packet = new JSONObject();
                    packet.put("Type", "Email");
                    packet.put("Email", email);
                    Analytics.logEvent("account_created", packet);
                } catch (JSONException e) {
                }
            }
            // A null or other activity fails the instanceof check and is simply skipped.
            if (activity instanceof VideoBrowserActivity) {
                ((VideoBrowserActivity) activity).refreshLogin(true);
            }
        } else {
            task.h();
            Toast.makeText(fragment.getActivity(), "Authentication failed.", Toast.LENGTH_SHORT).show();
            fragment.updateUi(null);
        }
        fragment.dismissProgress();
    }

}
