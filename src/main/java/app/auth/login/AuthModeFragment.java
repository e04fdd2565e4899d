/*
 * Switches one screen between login and signup. mode starts as SIGNUP; setMode stores a new mode
 * and, once the fragment is added, shows the matching button of the child email fragment and
 * rewrites the headers. updateHeaders reads mode and changes the header texts only when the view
 * exists, so calling it at other points of the lifecycle does nothing.
 */
package app.auth.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milefen.android.R;
import com.milefen.android.mobile.auth.EmailPasswordLoginFragment;

import java.util.Objects;

public class AuthModeFragment extends ProgressFragment {
    public AuthMode mode = AuthMode.SIGNUP;

    public final void updateHeaders() {
        if (getView() != null) {
            if (mode == AuthMode.SIGNUP) {
                ((TextView) getView().findViewById(R.id.signup_subheader)).setText(R.string.signup_subheader);
                ((TextView) getView().findViewById(R.id.signup_header)).setText(R.string.signup_header);
                getView().findViewById(R.id.signup_subheader).setVisibility(View.VISIBLE);
            } else if (mode == AuthMode.LOGIN) {
                // LOGIN has no subheader, so it is hidden. Switching back to SIGNUP shows it again
                // and resets its text.
                getView().findViewById(R.id.signup_subheader).setVisibility(View.GONE);
                ((TextView) getView().findViewById(R.id.signup_header)).setText(R.string.login_header);
            }
        }
    }

    public void setMode(AuthMode mode) {
        this.mode = mode;
        if (isAdded()) {
            EmailPasswordLoginFragment fragment = (EmailPasswordLoginFragment) getChildFragmentManager().findFragmentById(R.id.email_fragment);
            // Throws a NullPointerException at once if the layout holds no fragment at
            // email_fragment, instead of failing on the view lookups below.
            Objects.requireNonNull(fragment);
            // Each mode shows exactly one of the two buttons: sign-in for LOGIN, create-account
            // for SIGNUP.
            if (mode == AuthMode.LOGIN) {
                fragment.getView().findViewById(R.id.email_sign_in_button).setVisibility(View.VISIBLE);
                fragment.getView().findViewById(R.id.email_create_account_button).setVisibility(View.GONE);
            }
            else if (mode == AuthMode.SIGNUP) {
                fragment.getView().findViewById(R.id.email_sign_in_button).setVisibility(View.GONE);
                fragment.getView().findViewById(R.id.email_create_account_button).setVisibility(View.VISIBLE);
            }
            updateHeaders();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (isAdded()) {
            updateHeaders();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_chooser, container, false);
    }

    public enum AuthMode {LOGIN, SIGNUP}
}
