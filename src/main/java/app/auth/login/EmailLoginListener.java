/*
 * Handles the end of an email sign-in. On success it shows the signed-in user and asks a
 * VideoBrowserActivity host to refresh its login; on failure it shows a toast and clears the user
 * shown. Either way the progress dialog is dismissed last.
 */
package app.auth.login;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.android.mobile.auth.EmailPasswordLoginFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

public class EmailLoginListener implements OnCompleteListener<AuthResult> {
    public final EmailPasswordLoginFragment fragment;

    public EmailLoginListener(EmailPasswordLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        FragmentActivity activity = fragment.getActivity();
        if (task.isSuccessful()) {
            fragment.updateUi(fragment.auth.getCurrentUser());
            // A null activity from a detached fragment fails the instanceof check, so no refresh
            // happens.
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
