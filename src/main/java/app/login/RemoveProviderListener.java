/*
 * Handles clicks in the current-providers section. It builds a confirmation dialog from
 * generic_dialog_layout whose message names the provider. No only closes the dialog, while Yes
 * passes the provider to LogoutConfirmListener to end its session.
 */
package app.login;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtera.milefen.common.model.Mvpd;
import com.milefen.android.R;

import app.auth.browse.BrowseRowAdapter;

public class RemoveProviderListener implements BrowseRowAdapter.ItemClickListener {
	public final MvpdSelectorFragment fragment;

	public RemoveProviderListener(MvpdSelectorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View view, Object data, int position) {
		Mvpd provider = (Mvpd)data;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				fragment.getActivity());
		LayoutInflater inflater = LayoutInflater.from(
				fragment.getActivity());
		// Inflated with no parent, because the dialog supplies its own frame when the view is set
		// on the builder.
		View contentView = inflater.inflate(
				R.layout.generic_dialog_layout, null);
		((TextView)contentView.findViewById(R.id.message)).setText(
				fragment.getString(R.string.remove_provider,
				provider.getDisplayName()));
		// A null listener on No means that button only closes the dialog.
		builder.setView(contentView)
		.setNegativeButton(R.string.no, null)
		.setPositiveButton(R.string.yes,
		new LogoutConfirmListener(this, provider));
		builder.create().show();
	}
}
