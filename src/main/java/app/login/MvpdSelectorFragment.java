/*
 * Loads the provider list from ServerApi on a loader thread and splits it in two. Associated
 * providers appear in a "current" section, and a click there asks to remove that provider. The
 * rest appear in a list that can be filtered, and a click there goes to the host activity as a
 * selection. onViewCreated must build both adapters before initLoader, because onCreateLoader
 * clears them. LogoutConfirmListener restarts the same loader to refresh both sections.
 */
package app.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtera.milefen.common.model.Mvpd;
import com.milefen.android.R;

import java.util.ArrayList;
import java.util.List;

import app.analytics.ServerApi;
import app.auth.browse.BrowseRowAdapter;
import app.dvr.dialog.MvpdSelectionHost;

public class MvpdSelectorFragment extends Fragment
		implements BrowseRowAdapter.ItemClickListener,
		LoaderManager.LoaderCallbacks<List<Mvpd>> {

	/**
	 * LogoutConfirmListener restarts the loader with this id.
	 */
	public static final int loaderId = 0;

	/**
	 * Set in onAttach; an activity that does not implement MvpdSelectionHost makes attach throw.
	 */
	public MvpdSelectionHost host;

	public RecyclerView list;
	public RecyclerView currentList;

	public View emptyView;
	public View progressView;
	public View currentSection;

	public BrowseRowAdapter<Mvpd> listAdapter;
	public BrowseRowAdapter<Mvpd> currentAdapter;

	/**
	 * Holds the unassociated providers from the last load. The search filter always starts from
	 * this full list, so widening a query brings hidden rows back.
	 */
	public List<Mvpd> allMvpds;

	/**
	 * Loads on a background thread. onStartLoading forces a new load every time loading starts,
	 * and stopping cancels any load in progress.
	 */
	public static class MvpdLoader extends AsyncTaskLoader<List<Mvpd>> {
		public MvpdLoader(Context context) {
			super(context);
		}

		@Override
		public List<Mvpd> loadInBackground() {
			// A null result is handled in onLoadFinished as an empty list.
			return ServerApi.getProviders();
		}

		@Override
		public void onStartLoading() {
			super.onStartLoading();
			forceLoad();
		}

		@Override
		public void onStopLoading() {
			cancelLoad();
		}
	}

	@Override
	public void onItemClick(View view, Object item, int position) {
		// Only clicks from listAdapter come here, and its items are Mvpd.
		Mvpd mvpd = (Mvpd)item;
		host.onMvpdSelected(mvpd);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			host = (MvpdSelectionHost) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MvpdSelectorHost");
		}
	}

	@Override
	public Loader<List<Mvpd>> onCreateLoader(int id, Bundle arguments) {
		// Relies on onViewCreated having found the views and built both adapters.
		progressView.setVisibility(View.VISIBLE);
		currentAdapter.setItems(null);
		listAdapter.setItems(null);
		currentSection.setVisibility(View.GONE);
		return new MvpdLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mvpd_selector_fragment, container,
				false);
	}

	@Override
	public void onLoadFinished(Loader<List<Mvpd>> loader, List<Mvpd> data) {
		List<Mvpd> associated = new ArrayList<Mvpd>();
		List<Mvpd> unassociated = new ArrayList<Mvpd>();
		if (data != null) {
			for (Mvpd mvpd : data) {
				if (mvpd.isAssociated()) {
					associated.add(mvpd);
				} else {
					unassociated.add(mvpd);
				}
			}
		}

		// For 5 providers with 2 associated, the current section shows 2 and the list shows 3. If
		// all 5 are associated, the list is empty but the empty view stays hidden, because that
		// view checks the whole result.
		allMvpds = unassociated;
		currentAdapter.items = associated;
		currentAdapter.notifyDataSetChanged();
		listAdapter.items = unassociated;
		listAdapter.notifyDataSetChanged();

		progressView.setVisibility(View.GONE);
		currentSection.setVisibility(associated.isEmpty() ? View.GONE
				: View.VISIBLE);
		emptyView.setVisibility(data == null || data.isEmpty() ?
				View.VISIBLE : View.GONE);
		// Posted so focus moves after the list has taken the new rows; the Handler uses the main
		// thread's looper.
		new Handler().post(new FocusRunnable(this));
	}

	@Override
	public void onLoaderReset(Loader<List<Mvpd>> loader) {
		// Only the unassociated list is cleared here.
		listAdapter.setItems(null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.requestFocus();

		list = getView().findViewById(R.id.list);
		emptyView = getView().findViewById(R.id.empty_view);
		progressView = getView().findViewById(R.id.progress_indicator);
		currentSection = getView().findViewById(R.id.current_providers_section);
		currentList = (RecyclerView) getView()
				.findViewById(R.id.current_provider_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		list.setLayoutManager(layoutManager);
		listAdapter = new MvpdListAdapter(this, this, 2);
		list.setAdapter(listAdapter);

		SearchView filter = (SearchView) getView()
				.findViewById(R.id.mvpd_filter);
		if (filter != null) {
			filter.setIconifiedByDefault(false);
			filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String query) {
					BrowseRowAdapter<Mvpd> adapter = listAdapter;

					// Reads the latest load at the time of typing; before the first load this is
					// null and the results stay empty.
					List<Mvpd> providers = allMvpds;
					// Matching is a case-insensitive substring test on the display name, so "cab"
					// matches "Cable One".
					String lowerCaseQuery = query.toLowerCase();
					ArrayList<Mvpd> results = new ArrayList<Mvpd>();
					if (providers != null) {
						for (Mvpd mvpd : providers) {
							if (mvpd.getDisplayName().toLowerCase()
									.contains(lowerCaseQuery)) {
								results.add(mvpd);
							}
						}
					}
					adapter.items = results;
					adapter.notifyDataSetChanged();
					// Jumps back to the top, since the old scroll position may be past the end of
					// the shorter list.
					list.scrollToPosition(0);
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false leaves submit to SearchView's default handling; filtering
					// already happens as the user types.
					return false;
				}
			});
		}

		// Clicks in the current section go to RemoveProviderListener rather than to the host.
		currentAdapter = new CurrentMvpdAdapter(this,
                new RemoveProviderListener(this), 2);
		currentList.setAdapter(currentAdapter);

		// Comes last so the views and both adapters exist before onCreateLoader or onLoadFinished
		// can run.
		getLoaderManager().initLoader(loaderId, null, this);
	}

}
