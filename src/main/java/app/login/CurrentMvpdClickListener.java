/*
 * Sends a click on a current-provider row to the adapter's click listener, with the provider and
 * position captured when the row was bound.
 */
package app.login;

import android.view.View;

import com.obtera.milefen.common.model.Mvpd;

public class CurrentMvpdClickListener implements View.OnClickListener {
    public final CurrentMvpdAdapter adapter;
	public final Mvpd mvpd;
	public final int position;

    public CurrentMvpdClickListener(CurrentMvpdAdapter adapter, Mvpd mvpd,
    int position) {
            this.adapter = adapter;
            this.mvpd = mvpd;
            this.position = position;
    }

    @Override
    public void onClick(View v) {
            adapter.clickListener.onItemClick(v, mvpd, position);
    }
}
