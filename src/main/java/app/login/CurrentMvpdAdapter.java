/*
 * Binds the providers the user is already associated with into browse rows. Each row shows the
 * display name and logo with no subtitle. A click passes the provider and its row position through
 * CurrentMvpdClickListener to the adapter's click listener.
 */
package app.login;

import androidx.recyclerview.widget.RecyclerView;

import com.obtera.milefen.common.model.Mvpd;

import app.auth.browse.BrowseRowAdapter;
import app.auth.browse.ItemLongClickListener;

public class CurrentMvpdAdapter extends BrowseRowAdapter<Mvpd> {
	public CurrentMvpdAdapter(MvpdSelectorFragment fragment,
			ItemClickListener clickListener, int layoutMode) {
		super(clickListener, layoutMode);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {
		BrowseRowViewHolder holder = (BrowseRowViewHolder) viewHolder;
		Mvpd mvpd = items.get(position);
		String title = mvpd.getDisplayName();

		holder.titleText.setText(title);
		holder.setSubtitle(null);
		holder.loadPoster(mvpd.getLogoUrl());

		// A new listener is made on every bind, so a recycled holder always carries the provider
		// and position of its current row.
		CurrentMvpdClickListener listener =
				new CurrentMvpdClickListener(this, mvpd, position);
		holder.root.setOnClickListener(listener);

		holder.container.setOnLongClickListener(
				new ItemLongClickListener(holder));
	}
}
