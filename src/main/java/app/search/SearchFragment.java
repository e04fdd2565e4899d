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

import app.analytics.StremiumApi;

import com.facebook.login.x;
import com.obtera.milefen.common.model.Episode;
import com.milefen.android.R;
import com.milefen.android.androidtv.AndroidTVActivity;

import common.image.ImageLoader;

import f.o.d.a0;
import f.o.d.b0;
import f.o.k.a1;
import f.o.k.b1;
import f.o.k.c2;
import f.o.k.d_2;
import f.o.k.e1;
import f.o.k.j1;
import f.o.k.q0;
import f.o.k.s0;
import f.o.k.v1;
import f.o.k.z1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Search screen that shows results as a single row of episode cards. Each query starts a new
 * SearchTask and cancels the one before it.
 */
public class SearchFragment extends b0 {
    public AndroidTVActivity activity;
    public SearchTask searchTask;
    public int cardWidth;
    public int cardHeight;

    /**
     * Cards are focusable so a remote can reach them. Their image size comes from the
     * card_image_layout dimens.
     */
    public final v1 cardPresenter = new v1() {
        @Override
        public a d(ViewGroup parent) {
            s0 cardView = new s0(activity);
            cardView.setFocusable(true);
            cardView.setFocusableInTouchMode(true);
            cardView.setMainImageAdjustViewBounds(false);
            Resources res = activity.getResources();
            cardView.f(res.getDimensionPixelSize(R.dimen.card_image_layout_width),
                    res.getDimensionPixelSize(R.dimen.card_image_layout_height));
            return new a(cardView);
        }

        @Override
        public void c(a viewHolder, final Object item) {
            s0 cardView = (s0) viewHolder.a_4;
            Episode episode = (Episode) item;
            cardView.setTitleText(episode.getTitle());
            // isEmpty treats both null and "" as missing, so either one shows the launcher icon
            // instead of starting a load.
            if (!TextUtils.isEmpty(episode.getPrimaryImageUrl())) {
                // cardWidth and cardHeight are set in onCreate, so binding must not happen before
                // it runs.
                ImageLoader.load(activity, episode.getPrimaryImageUrl(), cardWidth, cardHeight, new PosterTarget(cardView));
            } else {
                cardView.setMainImage(activity.getDrawable(R.drawable.ic_launcher));
            }
        }

        @Override
        public void e(a viewHolder) {

        }
    };

    /**
     * Both callbacks start the same search. A call while a search is running cancels it and starts
     * over with the new query.
     */
    public final h_2 searchProvider = new h_2() {

        @Override
        public boolean a(String query) {
            runSearch(SearchFragment.this, query);
            return true;
        }

        @Override
        public boolean b(String query) {
            runSearch(SearchFragment.this, query);
            return true;
        }

        @Override
        public e1 c() {
            return rowsAdapter;
        }
    };


    public final j1 itemClickListener = new j1() {
        @Override
        public void b(v1.a itemViewHolder, Object item, c2.b rowViewHolder, Object row) {

            z1 selectedRow = (z1) row;
            Episode episode = (Episode) item;
            // The cast holds because this fragment's rows only ever receive Episode lists from
            // SearchTask.
            x.U(getActivity(), episode, null, null, null);

        }
    };

    public final d_2 rowsAdapter = new d_2(new b1());

    /**
     * Fetches on a background thread. A failed request returns null, which shows the same
     * no-result row as an empty list.
     */
    public class SearchTask extends AsyncTask<Void, Void, List<Episode>> {
        public final String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public List<Episode> doInBackground(Void... params) {
            List<Episode> result = new ArrayList<>();
            try {
                // Unchecked cast: element types are not verified here, so a wrong type only fails
                // at the Episode cast during binding.
                result = (List<Episode>) StremiumApi.service.search(query).q().b;
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        @Override
        public void onPostExecute(List<Episode> bulkResults) {
            super.onPostExecute(bulkResults);

            rowsAdapter.j();

            // Null (request failed) and empty both show the no-result header over an empty card
            // row.
            if (bulkResults == null || bulkResults.size() == 0) {
                q0 header = new q0(0, activity.getString(R.string.search_result_no_result));
                d_2 listRowAdapter = new d_2(cardPresenter);
                rowsAdapter.i(new a1(header, listRowAdapter));

            } else {
                q0 header = new q0(0, activity.getString(R.string.search_result_title));

                d_2 listRowAdapter = new d_2(cardPresenter);
                int size = bulkResults.size();
                if (size != 0) {
                    listRowAdapter.d.addAll(0, bulkResults);
                    listRowAdapter.a_4.c(0, size);
                }
                rowsAdapter.i(new a1(header, listRowAdapter));
            }
            // Cleared so the next runSearch does not cancel a task that has already finished. A
            // cancelled task never reaches onPostExecute, so a stale result cannot replace a newer
            // one.
            searchTask = null;
        }
    }


    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (AndroidTVActivity) getActivity();

        Resources res = getResources();
        cardWidth = res.getDimensionPixelSize(R.dimen.card_layout_width);
        cardHeight = res.getDimensionPixelSize(R.dimen.card_layout_height);
    }

    /**
     * Cancelling first keeps only the latest query's results on screen.
     */
    public static void runSearch(SearchFragment fragment, String query) {
        if (fragment.searchTask != null) {
            fragment.searchTask.cancel(true);
        }
        // SearchTask is an inner class and needs this fragment for rowsAdapter, activity and
        // cardPresenter.
        fragment.searchTask = fragment.new SearchTask(query);
        fragment.searchTask.execute();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Every resume clears the query and puts focus back on the search bar.
        SearchBar searchBar = (SearchBar) getView().findViewById(R.id.lb_search_bar);
        searchBar.setSearchQuery("");
        searchBar.requestFocus();

        rowsAdapter.j();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.color.program_guide_scrim);

        // activity is set in onCreate, which runs before onCreateView, so it is non-null here.
        Drawable background = activity.getDrawable(R.mipmap.ic_launcher);

        b(background);

        // Set the search result provider and schedule a refresh
        if (h_4 != searchProvider) {
            // Checking by reference first avoids reassigning and re-posting when the provider is
            // already set. Removing before posting keeps at most one pending copy queued.
            h_4 = searchProvider;
            b_3.removeCallbacks(d);
            b_3.post(d);
        }

        // Set the item click listener and pass it on to the rows fragment
        if (itemClickListener != j) {
            j = itemClickListener;
            a0 rowsFragment = f_4;
            if (rowsFragment != null) {
                rowsFragment.q(itemClickListener);
            }
        }

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.lb_search_frame);
        SearchBar mSearchBar = (SearchBar) frameLayout.findViewById(R.id.lb_search_bar);
        SpeechOrbView mSpeechOrbView = (SpeechOrbView) mSearchBar.findViewById(R.id.lb_search_bar_speech_orb);
        // Hidden only when the layout contains the speech orb.
        if (mSpeechOrbView != null)
            mSpeechOrbView.setVisibility(View.GONE);

        return view;
    }

}
