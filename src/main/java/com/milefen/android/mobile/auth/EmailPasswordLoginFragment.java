/*
 * Shows an email and password sign-in form and switches it to a signed-in panel once a user
 * exists. onCreateView inflates the layout, keeps the two text fields, sends all four buttons'
 * clicks to onClick and gets the auth instance. onStart and updateUi depend on those fields, so
 * onCreateView must run first. onClick checks the form, shows progress, and starts account
 * creation or sign-in, handing the result to a listener object built with this fragment. Sign-out
 * resets the form at once, and the verify button asks for a verification email for the current
 * user.
 */
package com.milefen.android.mobile.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.milefen.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.auth.login.EmailLoginListener;
import app.auth.login.EmailSignupListener;
import app.auth.login.ProgressFragment;
import app.auth.login.VerificationEmailListener;

public class EmailPasswordLoginFragment extends ProgressFragment implements
        View.OnClickListener {
    /**
     * Assigned in onCreateView and read by validateForm and onClick.
     */
    public EditText emailField;

    public EditText passwordField;

    /**
     * Obtained in onCreateView; onStart and onClick call it, so they assume the view has already
     * been created.
     */
    public FirebaseAuth auth;


    /**
     * Dismisses progress first, so a null or a non-null user both end the spinner that onClick
     * started. With a user, the form is hidden and the verify button is enabled only while the
     * e-mail is not verified. With null, the form comes back.
     */
    public final void updateUi(FirebaseUser firebaseUser) {
        dismissProgress();
        if (firebaseUser != null) {
            getView().findViewById(R.id.email_password_buttons).setVisibility(View.GONE);
            getView().findViewById(R.id.email_password_fields).setVisibility(View.GONE);
            getView().findViewById(R.id.signed_in_buttons).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.verify_email_button).setEnabled(!firebaseUser.isEmailVerified());
        } else {
            getView().findViewById(R.id.email_password_buttons).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.email_password_fields).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.signed_in_buttons).setVisibility(View.GONE);
        }
    }

    /**
     * Checks both fields rather than stopping at the first empty one, so both errors can show at
     * once. For example, an empty email and password "x" set "Required." on the email, clear the
     * password error and return false. Setting the error to null removes a "Required." left from
     * an earlier attempt once the field is filled.
     */
    public final boolean validateForm() {
        boolean valid = true;

        String email = emailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailField.setError("Required.");
            valid = false;
        } else {
            emailField.setError(null);
        }

        String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordField.setError("Required.");
            valid = false;
        } else {
            passwordField.setError(null);
        }

        return valid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.email_create_account_button) {
            // The text is read before validation; validateForm reads the same fields again, so
            // both see identical values.
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();

            if (!validateForm()) {
                return;
            }

            // Progress starts only after validation passes, so a rejected form never leaves a
            // spinner running; updateUi dismisses it when the UI changes.
            showProgress();

            // Create the account through the auth API
            auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this.getActivity(), new EmailSignupListener(this));
        } else if (id == R.id.email_sign_in_button) {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();

            if (!validateForm()) {
                return;
            }

            showProgress();

            // Sign in through the auth API
            auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this.getActivity(), new EmailLoginListener(this));
        } else if (id == R.id.sign_out_button) {
            // The UI is reset straight away instead of waiting for any callback, so the form
            // reappears at once.
            auth.signOut();
            updateUi(null);
        } else if (id == R.id.verify_email_button) {
            // Disabled before the request so repeated taps cannot send more emails while one is
            // pending; the listener receives both the fragment and the user.
            getView().findViewById(R.id.verify_email_button).setEnabled(false);
            FirebaseUser firebaseUser = auth.getCurrentUser();

            firebaseUser.sendEmailVerification()
                    .addOnCompleteListener(this.getActivity(), new VerificationEmailListener(this, firebaseUser));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_emailpassword, container, false);

        emailField = rootView.findViewById(R.id.field_email);
        passwordField = rootView.findViewById(R.id.field_password);

        rootView.findViewById(R.id.email_sign_in_button).setOnClickListener(this);
        rootView.findViewById(R.id.email_create_account_button).setOnClickListener(this);
        rootView.findViewById(R.id.sign_out_button).setOnClickListener(this);
        rootView.findViewById(R.id.verify_email_button).setOnClickListener(this);

        // Of the two form buttons, only create-account starts visible.
        rootView.findViewById(R.id.email_sign_in_button).setVisibility(View.GONE);
        rootView.findViewById(R.id.email_create_account_button).setVisibility(View.VISIBLE);
        auth = FirebaseAuth.getInstance();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reflects a session that already exists when the fragment starts, so a signed-in user
        // skips the form.
        FirebaseUser currentUser = auth.getCurrentUser();
        updateUi(currentUser);
    }
}
