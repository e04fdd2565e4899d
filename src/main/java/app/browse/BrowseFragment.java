package app.browse;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.media.metadata.MediaMetadata;

import com.obtera.milefen.common.model.NavigationPage;
import com.milefen.android.R;

import f.o.d.a0;
import f.o.d.h_2;
import f.o.k.a1;
import f.o.k.b1;
import f.o.k.d_2;
import f.o.k.j1;
import f.o.k.k1;
import f.o.k.q0;
import f.o.k.v1;

import java.util.List;

import vod.card.VodCardPresenter;

/**
 * Builds one row per navigation row and restores focus to the item flagged as selected.
 */
public class BrowseFragment extends h_2 {

    public void displayPage(NavigationPage navigationPage) {

        d_2 rowsAdapter = new d_2(new b1());

        // Stays at row 0, item 0 when no item is flagged. If several are flagged, the last one
        // wins.
        int selectedRow = 0;
        int selectedItem = 0;

        // One presenter is shared by every row of the page.
        v1 cardPresenter = new VodCardPresenter();
        int rowNumber = 0;
        for (NavigationPage.NavigationRow row : navigationPage.getRows()) {

            List<NavigationPage.NavigationItem> items = row.getItems();

            d_2 listRowAdapter = new d_2(cardPresenter);
            int itemNumber = 0;

            for (NavigationPage.NavigationItem item : items) {
                // Several MediaMetadata fields carry unrelated values. height holds the episode
                // number, width the season, licenseUrl the episode title, adsEnabled whether the
                // item is playable. genre holds the year, director the rating, language the
                // duration. VodDetailsFragment reads them back under these same names.
                MediaMetadata meta = new MediaMetadata();
                meta.id = item.getId();
                meta.title = item.getTitle();
                meta.seriesName = item.getDescription();
                meta.thumbnailUrl = item.getPosterImageUrl();
                meta.posterUrl = item.getBackgroundUrl();
                meta.language = item.getDuration();
                meta.height = item.getEpisodeNumber();
                meta.width = item.getSeasonNumber();
                meta.licenseUrl = item.getEpisodeTitle();
                meta.adsEnabled = item.isPlayable();
                meta.genre = item.getYear();
                meta.director = item.getRating();
                // Seconds to milliseconds, e.g. 90 s becomes 90000.
                meta.startTime = item.getProgressSeconds() * 1000;
                meta.drmEnabled = item.isWatched();
                meta.rating = item.getProgressPercent();
                meta.episodeNumber = 1;

                listRowAdapter.h(listRowAdapter.d.size(), meta);

                if (item.isSelected()) {
                    selectedRow = rowNumber;
                    selectedItem = itemNumber;
                }
                itemNumber++;
            }

            // The header id matches the row's position on the page.
            q0 header = new q0(rowNumber, row.getTitle());
            a1 props = new a1(header, listRowAdapter);
            rowsAdapter.h(rowsAdapter.d.size(), props);
            rowNumber++;
        }
        G(rowsAdapter);

        Fragment frag = D;
        // Selection is restored only when D is an a0. Otherwise the page is shown without it.
        final a0 rowsFragment = (frag instanceof a0) ? (a0) frag : null;
        if (rowsFragment != null) {
            rowsFragment.t(selectedRow, true,
                    new b1.d_2(selectedItem));
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        I(3);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout dock = (FrameLayout) view.findViewById(R.id.browse_container_dock);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dock.getLayoutParams();
        Context context = inflater.getContext();
        Resources res = context.getResources();
        // 60dp is converted to pixels for the device, e.g. 120 px at density 2.0. The rows' own
        // top margin is then subtracted.
        params.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics());
        params.topMargin -=
                res.getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
        dock.setLayoutParams(params);

        View frame = d.findViewById(R.id.capacity_used_layout);
        frame.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parent is wired in only for the interfaces it implements. VodDetailsFragment
        // implements both.
        if (getParentFragment() instanceof j1) {
            W = (j1) getParentFragment();
            if (F != null)
                ((a0.d_2) F).a.q(W);
        }

        if (getParentFragment() instanceof k1) {
            V = (k1) getParentFragment();
        }


    }

}
