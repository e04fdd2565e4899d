/*
 * Base fragment that gives subclasses one lazily built, indeterminate progress dialog.
 * showProgress creates it on first use and shows it, dismissProgress hides it only while it is
 * showing, and onStop hides it so it does not stay up after the fragment stops.
 */
package app.auth.login;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.milefen.android.R;

public class ProgressFragment extends Fragment {
    public ProgressDialog progressDialog;

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        if (progressDialog == null) {
            // Built from the current activity, so the first call needs an attached fragment; later
            // calls reuse this dialog.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissProgress();
    }
}
