/*
 * Runs a leanback search screen that looks up series episodes on the server and shows them as a
 * single row of image cards. Each query change or submit goes through runSearch, which cancels the
 * running SearchTask and starts a new one. The task calls searchSeries off the main thread, and
 * its onPostExecute refills rowsAdapter, the adapter the search provider hands to leanback.
 * onCreate stores the activity and card sizes that the presenter and onCreateView depend on.
 * onResume clears the query and the results.
 */
package app.search;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SpeechOrbView;

import app.analytics.ServerApi;

import com.facebook.login.MediaDialogs;
import com.obtera.milefen.common.model.Episode;
import com.milefen.android.R;
import com.milefen.android.androidtv.AndroidTVActivity;

import common.image.ImageLoader;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends androidx.leanback.app.SearchFragment {
    /**
     * Set in onCreate; the presenter and onCreateView both use it, so they need onCreate to have
     * run first.
     */
    public AndroidTVActivity activity;
    /**
     * Null before the first search and after a task posts its results; otherwise it is the task in
     * flight.
     */
    public SearchTask searchTask;
    /**
     * Pixel sizes from card_layout_width and card_layout_height, passed to ImageLoader as the
     * poster load size.
     */
    public int cardWidth;
    public int cardHeight;

    public final Presenter cardPresenter = new Presenter() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            ImageCardView cardView = new ImageCardView(activity);
            cardView.setFocusable(true);
            cardView.setFocusableInTouchMode(true);
            // With bounds adjustment off and fixed image dimensions, each card keeps the same size
            // whatever the poster's aspect ratio.
            cardView.setMainImageAdjustViewBounds(false);
            Resources res = activity.getResources();
            cardView.setMainImageDimensions(res.getDimensionPixelSize(R.dimen.card_image_layout_width),
                    res.getDimensionPixelSize(R.dimen.card_image_layout_height));
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final Object item) {
            ImageCardView cardView = (ImageCardView) viewHolder.view;
            Episode episode = (Episode) item;
            cardView.setTitleText(episode.getTitle());
            // TextUtils.isEmpty covers both null and empty urls, which get the launcher icon
            // instead of a network load.
            if (!TextUtils.isEmpty(episode.getPrimaryImageUrl())) {
                ImageLoader.load(activity, episode.getPrimaryImageUrl(), cardWidth, cardHeight, new PosterTarget(cardView));
            } else {
                cardView.setMainImage(activity.getDrawable(R.drawable.ic_launcher));
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    };

    public final SearchResultProvider searchProvider = new SearchResultProvider() {

        @Override
        public boolean onQueryTextChange(String query) {
            runSearch(SearchFragment.this, query);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            runSearch(SearchFragment.this, query);
            return true;
        }

        @Override
        public ObjectAdapter getResultsAdapter() {
            // rowsAdapter is declared further down but is read only when leanback calls this after
            // construction, so it is already set by then.
            return rowsAdapter;
        }
    };


    public final OnItemViewClickedListener itemClickListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

            // The cast matches the rows onPostExecute builds; the episode goes to
            // MediaDialogs.showRecordSeriesDialog with the other three arguments null.
            Episode episode = (Episode) item;
            MediaDialogs.showRecordSeriesDialog(getActivity(), episode, null, null, null);

        }
    };

    public final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

    public class SearchTask extends AsyncTask<Void, Void, List<Episode>> {
        public final String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public List<Episode> doInBackground(Void... params) {
            List<Episode> result = new ArrayList<>();
            try {
                result = ServerApi.service.searchSeries(query).execute().body();
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure returns null, which onPostExecute treats like an empty list.
                result = null;
            }

            return result;
        }

        @Override
        public void onPostExecute(List<Episode> results) {
            super.onPostExecute(results);

            // Results always replace the old rows: the adapter ends with exactly one row, either
            // the no-result header over an empty card list or the result header over the episodes.
            rowsAdapter.clear();

            if (results == null || results.size() == 0) {
                HeaderItem header = new HeaderItem(0, activity.getString(R.string.search_result_no_result));
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                rowsAdapter.add(new ListRow(header, listRowAdapter));

            } else {
                HeaderItem header = new HeaderItem(0, activity.getString(R.string.search_result_title));

                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                int size = results.size();
                if (size != 0) {
                    // For example, three episodes yield one row of three cards in server order.
                    listRowAdapter.addAll(0, results);
                }
                rowsAdapter.add(new ListRow(header, listRowAdapter));
            }
            // Clearing the field leaves the next runSearch nothing to cancel.
            searchTask = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (AndroidTVActivity) getActivity();

        Resources res = getResources();
        cardWidth = res.getDimensionPixelSize(R.dimen.card_layout_width);
        cardHeight = res.getDimensionPixelSize(R.dimen.card_layout_height);
    }

    public static void runSearch(SearchFragment fragment, String query) {
        if (fragment.searchTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so results for an
            // older query such as "a" do not overwrite the rows for a newer "ab"; passing true
            // also interrupts its background thread.
            fragment.searchTask.cancel(true);
        }
        fragment.searchTask = fragment.new SearchTask(query);
        fragment.searchTask.execute();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each resume starts from an empty query, with focus on the search bar and no results.
        SearchBar searchBar = getView().findViewById(R.id.lb_search_bar);
        searchBar.setSearchQuery("");
        searchBar.requestFocus();

        rowsAdapter.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.color.program_guide_scrim);

        // activity is already set here because onCreate runs before onCreateView.
        Drawable badge = activity.getDrawable(R.mipmap.ic_launcher);

        setBadgeDrawable(badge);

        // Set the search result provider and schedule a refresh
        setSearchResultProvider(searchProvider);

        // Set the item click listener and pass it on to the rows fragment
        setOnItemViewClickedListener(itemClickListener);

        FrameLayout frameLayout = view.findViewById(R.id.lb_search_frame);
        SearchBar searchBar = frameLayout.findViewById(R.id.lb_search_bar);
        SpeechOrbView speechOrbView = searchBar.findViewById(R.id.lb_search_bar_speech_orb);
        // The speech orb is hidden when the bar has one, leaving only text entry.
        if (speechOrbView != null)
            speechOrbView.setVisibility(View.GONE);

        return view;
    }

}
