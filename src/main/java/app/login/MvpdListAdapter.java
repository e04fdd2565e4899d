/*
 * Binds providers the user has not yet associated with into browse rows, showing each one's
 * display name and logo with an empty subtitle. A click goes through MvpdClickListener to the
 * adapter's click listener, and a long press on the container goes to ItemLongClickListener.
 */
package app.login;

import androidx.recyclerview.widget.RecyclerView;

import com.obtera.milefen.common.model.Mvpd;

import app.auth.browse.BrowseRowAdapter;
import app.auth.browse.ItemLongClickListener;

public class MvpdListAdapter extends
        BrowseRowAdapter<Mvpd> {

	public MvpdListAdapter(MvpdSelectorFragment fragment,
			ItemClickListener clickListener, int layoutMode) {
		super(clickListener, layoutMode);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {
		BrowseRowViewHolder holder = (BrowseRowViewHolder) viewHolder;

        String title = null;
        Mvpd mvpd = null;
        String poster = null;

        // The fragment's search filter replaces items, so position indexes the filtered list shown
        // at bind time.
        mvpd = items.get(position);
        title = mvpd.getDisplayName();
        poster = mvpd.getLogoUrl();

        // Set title shown
        holder.titleText.setText(title);

        String subtitle = null;

        holder.setSubtitle(subtitle);

        // Set poster
        holder.loadPoster(poster);

        // A new listener is made per bind so it carries this row's provider and position.
        MvpdClickListener listener = new MvpdClickListener
				(this, mvpd, position);

		holder.root.setOnClickListener(listener);

		holder.container.setOnLongClickListener(
				new ItemLongClickListener(holder));

	}

}
