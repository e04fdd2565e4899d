/*
 * Runs when removal of a provider is confirmed: it shows a progress dialog, asks the server to
 * delete the session for the provider's id, and then reloads the lists in the owning
 * MvpdSelectorFragment. On failure the lists stay as they are and the message is shown as a toast.
 */
package app.dvr.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.dvr.dialog.MvpdSelectorFragment.RemoveProviderListener;

import com.obtera.milefen.common.model.Mvpd;
import com.milefen.android.R;

import ui.util.ToastHelper;

public class LogoutConfirmListener implements DialogInterface.OnClickListener {
    public final RemoveProviderListener removeListener;
    public final Mvpd mvpd;

    public LogoutConfirmListener(RemoveProviderListener removeListener, Mvpd mvpd) {
        this.removeListener = removeListener;
        this.mvpd = mvpd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Declared final so that the result listener below can dismiss it in both outcomes.
        final ProgressDialog progressDialog = new ProgressDialog(removeListener.fragment.getActivity());
        progressDialog.setMessage(removeListener.fragment.getString(R.string.logging_out));
        progressDialog.show();
        ServerApi.deleteSession(new ThreadedResultListener<String>() {
            @Override
            public void handleResult(String value) {
                progressDialog.dismiss();
                MvpdSelectorFragment fragment = removeListener.fragment;
                // Restarting runs onCreateLoader again, so the lists empty and the progress
                // indicator shows until the fresh providers arrive.
                fragment.getLoaderManager().restartLoader(MvpdSelectorFragment.LOADER_ID, null, fragment);
            }

            @Override
            public void handleFailure(String message) {
                ToastHelper.show(removeListener.fragment.getActivity(), message, Toast.LENGTH_LONG);
                progressDialog.dismiss();
            }
        }, mvpd.getId());
    }
}
