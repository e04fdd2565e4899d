package app.auth.login;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milefen.android.R;
import com.milefen.android.mobile.VideoBrowserActivity;
import com.milefen.android.mobile.auth.EmailPasswordLoginFragment;

import h.j.b.c.n.d_2;
import h.j.b.c.n.i_2;

/**
 * Completion listener for email sign-in; the progress dialog is dismissed after either outcome.
 */
public class EmailLoginListener implements d_2<Object> {
    public final EmailPasswordLoginFragment fragment;

    public EmailLoginListener(EmailPasswordLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(i_2<Object> task) {
        // Captured before any UI update; a null activity fails the instanceof check below.
        FragmentActivity activity = fragment.getActivity();
        if (task.m()) {
            fragment.updateUi(fragment.auth.f);
            if (activity instanceof VideoBrowserActivity) {
                ((VideoBrowserActivity) activity).refreshLogin(true);
            }
        } else {
            task.h();
            Toast.makeText(fragment.getActivity(), "Authentication failed.", Toast.LENGTH_SHORT).show();
            fragment.updateUi(null);
        }

        // Checked again after the branches, so the false case also shows this resource-string
        // toast.
        if (!task.m()) {
            Toast.makeText(fragment.getActivity(), R.string.auth_failed, Toast.LENGTH_SHORT).show();
        }
        fragment.dismissProgress();
    }

}
