/*
 * Handles the Yes choice of the remove-provider dialog. It shows a "logging out" progress dialog
 * and asks ServerApi to delete the session for the chosen provider by its id. On success it
 * reloads the provider list and starts a program sync in TvDataStore; on failure it shows the
 * error as a long toast. The progress dialog is dismissed on both paths.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.obtera.milefen.common.model.Mvpd;
import com.milefen.android.R;

import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;
import ui.util.ToastHelper;

public class LogoutConfirmListener implements DialogInterface.OnClickListener {
	public final RemoveProviderListener owner;
	public final Mvpd provider;

	public LogoutConfirmListener(RemoveProviderListener owner, Mvpd provider) {
		this.owner = owner;
		this.provider = provider;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final ProgressDialog progressDialog = new ProgressDialog(
				owner.fragment.getActivity());
		progressDialog.setMessage(owner.fragment
				.getString(R.string.logging_out));
		progressDialog.show();

		ServerApi.deleteSession(
				new ThreadedResultListener() {
					@Override
					public void handleResult(Object r) {
						progressDialog.dismiss();
						MvpdSelectorFragment fragment = owner.fragment;
						// Restarting calls onCreateLoader again, which clears both lists and shows
						// the spinner until the new provider list arrives.
						fragment.getLoaderManager().restartLoader(
								MvpdSelectorFragment.loaderId,
								null, fragment);

						TvDataStore.sync(
								TvDataStore.DataType.PROGRAMS, true);
					}
					@Override
					public void handleFailure(String error) {
						ToastHelper.show(owner.fragment.getActivity(), error,
								Toast.LENGTH_LONG);
						progressDialog.dismiss();
					}
				},
				provider.getId());
	}
}
