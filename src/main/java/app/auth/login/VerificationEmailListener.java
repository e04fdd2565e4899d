/*
 * Reacts to the result of sending a verification email. It turns the fragment's verify button back
 * on, then shows a toast naming the stored user's email on success or a failure toast otherwise.
 */
package app.auth.login;

import android.widget.Toast;

import com.milefen.android.R;
import com.milefen.android.mobile.auth.EmailPasswordLoginFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

/**
 * Holds the user given at creation, whose e-mail goes into the success message.
 */
public class VerificationEmailListener implements OnCompleteListener<Void> {
    public final EmailPasswordLoginFragment fragment;
    public final FirebaseUser user;

    public VerificationEmailListener(EmailPasswordLoginFragment fragment, FirebaseUser user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Re-enabled before the result is checked, so the button works again after both success
        // and failure; this needs the fragment's view to still exist.
        fragment.getView().findViewById(R.id.verify_email_button).setEnabled(true);

        if (task.isSuccessful()) {
            Toast.makeText(fragment.getActivity(),
                    "Verification email sent to " + user.getEmail(),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(),
                    "Failed to send verification email.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
