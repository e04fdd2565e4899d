/*
 * Lists TV providers in two sections: those already associated (current) and the rest (available).
 * They are fetched off the main thread by a loader calling ServerApi.getProviders. onAttach
 * requires the context to implement MvpdSelectionHost. onViewCreated wires the views, both
 * adapters and the optional filter, then starts the loader, and onLoadFinished splits the result
 * by isAssociated. Tapping an available provider goes to the host. Tapping a current one asks for
 * confirmation, and a yes runs LogoutConfirmListener, which deletes the session and restarts this
 * loader.
 */
package app.dvr.dialog;

import android.content.Context;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.browse.BrowseRowAdapter;
import app.auth.browse.BrowseRowAdapter.BrowseRowViewHolder;
import app.auth.browse.BrowseRowAdapter.ItemClickListener;
import app.auth.browse.ItemLongClickListener;
import app.analytics.ServerApi;

import com.obtera.milefen.common.model.Mvpd;
import com.milefen.android.R;

import java.util.ArrayList;
import java.util.List;

public class MvpdSelectorFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Mvpd>> {
    /**
     * Shared with LogoutConfirmListener, which restarts the loader under this id after a provider
     * is removed.
     */
    public static final int LOADER_ID = 0;

    public BrowseRowAdapter<Mvpd> availableAdapter;
    public BrowseRowAdapter<Mvpd> currentAdapter;
    public RecyclerView availableList;
    public RecyclerView currentList;
    public View emptyView;
    public View progressIndicator;
    public View currentProvidersSection;
    public MvpdSelectionHost host;
    /**
     * Unfiltered available (unassociated) providers from the latest load. The filter always
     * searches this list, not the adapter's items, so widening a narrowed query brings entries
     * back.
     */
    public List<Mvpd> mvpds;

    /**
     * Every start fetches again, and stopping cancels the fetch in progress.
     */
    public static class MvpdLoader extends AsyncTaskLoader<List<Mvpd>> {
        public MvpdLoader(Context context) {
            super(context);
        }

        @Override
        public List<Mvpd> loadInBackground() {
            // Runs off the main thread; a null return reaches onLoadFinished, which treats it as
            // an empty result.
            return ServerApi.getProviders();
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }

    /**
     * Both lists are cleared and progress is shown while the providers load.
     */
    @Override
    public Loader<List<Mvpd>> onCreateLoader(int id, Bundle args) {
        // Runs for the first initLoader call and again for each restartLoader from
        // LogoutConfirmListener.
        progressIndicator.setVisibility(View.VISIBLE);
        currentAdapter.setItems(null);
        availableAdapter.setItems(null);
        // The current section stays hidden until onLoadFinished knows whether any provider is
        // associated.
        currentProvidersSection.setVisibility(View.GONE);
        return new MvpdLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<List<Mvpd>> loader) {
        availableAdapter.setItems(null);
    }

    @Override
    public void onLoadFinished(Loader<List<Mvpd>> loader, List<Mvpd> mvpds) {
        List<Mvpd> current = new ArrayList<>();
        List<Mvpd> available = new ArrayList<>();
        // A null result leaves both lists empty, and the empty view is shown.
        if (mvpds != null) {
            for (Mvpd mvpd : mvpds) {
                // Example: three providers with one associated give one current and two available
                // entries, so the current section is shown and the empty view is hidden.
                if (mvpd.isAssociated()) {
                    current.add(mvpd);
                } else {
                    available.add(mvpd);
                }
            }
        }

        // The parameter shadows this field, so the field takes the available subset while the
        // check below still reads the full result.
        this.mvpds = available;
        currentAdapter.items = current;
        currentAdapter.notifyDataSetChanged();
        availableAdapter.items = available;
        availableAdapter.notifyDataSetChanged();
        progressIndicator.setVisibility(View.GONE);
        currentProvidersSection.setVisibility(current.isEmpty() ? View.GONE : View.VISIBLE);
        // Reads the full result, so the empty view appears only when no providers came back at
        // all; if every provider is associated it stays hidden.
        emptyView.setVisibility(mvpds == null || mvpds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks MvpdSelectionHost fails here with a ClassCastException naming the
        // context, not later at the first tap.
        try {
            host = (MvpdSelectionHost) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement MvpdSelectionHost");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mvpd_selector_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        availableList = getView().findViewById(R.id.list);
        currentList = getView().findViewById(R.id.current_provider_list);
        emptyView = getView().findViewById(R.id.empty_view);
        progressIndicator = getView().findViewById(R.id.progress_indicator);
        currentProvidersSection = getView().findViewById(R.id.current_providers_section);
        availableAdapter = new AvailableMvpdAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, final Object item, int position) {
                host.onMvpdSelected((Mvpd) item);
            }
        }, 2);

        // Current providers get RemoveProviderListener, so a tap opens the removal confirmation
        // instead of selecting.
        currentAdapter = new CurrentMvpdAdapter(this, new RemoveProviderListener(this), 2);
        availableList.setLayoutManager(new LinearLayoutManager(getActivity()));
        currentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        availableList.setAdapter(availableAdapter);
        currentList.setAdapter(currentAdapter);

        SearchView filterView = getView().findViewById(R.id.mvpd_filter);
        // The filter is optional: without an mvpd_filter view in the layout, the available list is
        // never filtered.
        if (filterView != null) {
            filterView.setIconifiedByDefault(false);
            filterView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    List<Mvpd> filtered = new ArrayList<>();
                    // Matching is a case-insensitive substring search: "cab" matches "North
                    // Cable", and an empty query matches every provider, restoring the full list.
                    query = query.toLowerCase();
                    // Before the first load finishes, mvpds is null, so any typing shows an empty
                    // list.
                    if (mvpds != null) {
                        for (Mvpd mvpd : mvpds) {
                            if (mvpd.getDisplayName().toLowerCase().contains(query)) {
                                filtered.add(mvpd);
                            }
                        }
                    }

                    availableAdapter.items = filtered;
                    availableAdapter.notifyDataSetChanged();
                    // Jumps back to the top so the first match is visible after the list shrinks.
                    availableList.scrollToPosition(0);
                    return true;
                }

            });
        }

        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Binds each available provider's name and logo and sends row taps to the constructor's click
     * listener; the fragment argument is not stored.
     */
    public class AvailableMvpdAdapter extends BrowseRowAdapter<Mvpd> {
        public AvailableMvpdAdapter(MvpdSelectorFragment fragment, ItemClickListener listener, int layout) {
            super(listener, layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            BrowseRowViewHolder holder = (BrowseRowViewHolder) viewHolder;
            final Mvpd mvpd = items.get(position);
            String name = mvpd.getDisplayName();
            holder.titleText.setText(name);
            holder.setSubtitle(null);
            holder.loadPoster(mvpd.getLogoUrl());
            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(view, mvpd, position);
                }
            });

            holder.container.setOnLongClickListener(new ItemLongClickListener(holder));
        }
    }

    /**
     * Static, so it reaches the fragment through this field; LogoutConfirmListener also uses the
     * field for the activity and to restart the loader.
     */
    public static class RemoveProviderListener implements ItemClickListener {
        public final MvpdSelectorFragment fragment;

        public RemoveProviderListener(MvpdSelectorFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View itemView, Object item, int position) {
            final Mvpd mvpd = (Mvpd) item;
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            View titleView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.generic_dialog_layout, null);
            TextView text = titleView.findViewById(R.id.message);
            text.setText(fragment.getString(R.string.remove_provider, mvpd.getDisplayName()));
            // No has a null listener, so it only closes the dialog; yes passes this listener and
            // the provider to LogoutConfirmListener.
            builder.setView(titleView)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new LogoutConfirmListener(this, mvpd));
            builder.create().show();
        }
    }

    /**
     * Binds rows like AvailableMvpdAdapter; only the click listener differs, and here it is
     * RemoveProviderListener.
     */
    public class CurrentMvpdAdapter extends BrowseRowAdapter<Mvpd> {
        public CurrentMvpdAdapter(MvpdSelectorFragment fragment, ItemClickListener listener, int layout) {
            super(listener, layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            BrowseRowViewHolder holder = (BrowseRowViewHolder) viewHolder;
            final Mvpd mvpd = items.get(position);
            String name = mvpd.getDisplayName();
            holder.titleText.setText(name);
            holder.setSubtitle(null);
            holder.loadPoster(mvpd.getLogoUrl());
            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(view, mvpd, position);
                }
            });

            holder.container.setOnLongClickListener(new ItemLongClickListener(holder));
        }
    }
}
