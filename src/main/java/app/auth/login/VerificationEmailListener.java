package app.auth.login;

import android.widget.Toast;

import com.milefen.android.R;
import com.milefen.android.mobile.auth.EmailPasswordLoginFragment;

import h.j.b.c.n.d_2;
import h.j.b.c.n.i_2;
import h.j.c.o.p;

/**
 * Holds the user given at creation, whose w() goes into the success message.
 */
public class VerificationEmailListener implements d_2<Void> {
    public final EmailPasswordLoginFragment fragment;
    public final p user;

    public VerificationEmailListener(EmailPasswordLoginFragment fragment, p user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void a(i_2<Void> task) {
        // Re-enabled before the outcome is checked, so another request is possible after success
        // or failure.
        fragment.getView().findViewById(R.id.verify_email_button).setEnabled(true);

        if (task.m()) {
            Toast.makeText(fragment.getActivity(),
                    "Verification email sent to " + user.w(),
                    Toast.LENGTH_SHORT).show();
        } else {
            task.h();
            Toast.makeText(fragment.getActivity(),
                    "Failed to send verification email.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
