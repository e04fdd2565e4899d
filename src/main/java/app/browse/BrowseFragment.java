/*
 * Builds a browse grid of media cards with no header column, and passes clicks and selection to
 * its parent fragment. displayPage turns a NavigationPage into one ListRow per navigation row. It
 * copies each item into a MediaMetadata drawn by one shared VodCardPresenter, replaces the whole
 * adapter and restores the selected card. onCreateView moves the rows dock down and hides a
 * title-bar view, so a later displayPage call only rebuilds the rows in place.
 */
package app.browse;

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

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;

import java.util.List;

import vod.card.VodCardPresenter;

public class BrowseFragment extends androidx.leanback.app.BrowseFragment {

    public void displayPage(NavigationPage navigationPage) {

        // Each call builds a fresh rows adapter, so calling again with a refreshed page replaces
        // every row rather than merging into the old ones.
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        // The default selection is the first card of the first row; if several items report
        // isSelected, the last one met in row order wins because later matches overwrite these.
        int selectedRow = 0;
        int selectedItem = 0;

        Presenter cardPresenter = new VodCardPresenter();
        int rowNumber = 0;
        for (NavigationPage.NavigationRow row : navigationPage.getRows()) {

            List<NavigationPage.NavigationItem> items = row.getItems();

            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
            int itemNumber = 0;

            for (NavigationPage.NavigationItem item : items) {
                MediaMetadata meta = new MediaMetadata();
                meta.id = item.getId();
                meta.title = item.getTitle();
                meta.description = item.getDescription();
                meta.thumbnailUrl = item.getPosterImageUrl();
                meta.posterUrl = item.getBackgroundUrl();
                meta.runtime = item.getDuration();
                meta.episodeNumber = item.getEpisodeNumber();
                meta.seasonNumber = item.getSeasonNumber();
                meta.episodeTitle = item.getEpisodeTitle();
                meta.playable = item.isPlayable();
                meta.year = item.getYear();
                meta.rating = item.getRating();
                // Progress is scaled by 1000, so 90 progress seconds become a startTime of 90000.
                meta.startTime = item.getProgressSeconds() * 1000;
                meta.watched = item.isWatched();
                meta.progressPercent = item.getProgressPercent();
                meta.contentKind = 1;

                listRowAdapter.add(listRowAdapter.size(), meta);

                if (item.isSelected()) {
                    selectedRow = rowNumber;
                    selectedItem = itemNumber;
                }
                itemNumber++;
            }

            // The header id is the row's position, so rows get ids 0, 1, 2 in page order.
            HeaderItem header = new HeaderItem(rowNumber, row.getTitle());
            ListRow listRow = new ListRow(header, listRowAdapter);
            rowsAdapter.add(rowsAdapter.size(), listRow);
            rowNumber++;
        }
        setAdapter(rowsAdapter);

        // Selection is restored only when the main fragment is a RowsFragment. Otherwise the page is shown without it.
        final RowsFragment rowsFragment = getRowsFragment();
        if (rowsFragment != null) {
            // The true argument asks for a smooth scroll to the row, and the task then selects the
            // card at selectedItem within that row.
            rowsFragment.setSelectedPosition(selectedRow, true,
                    new ListRowPresenter.SelectItemViewHolderTask(selectedItem));
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disabling headers removes the side header list, leaving only the rows.
        setHeadersState(HEADERS_DISABLED);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout dock = view.findViewById(R.id.browse_container_dock);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dock.getLayoutParams();
        Context context = inflater.getContext();
        Resources res = context.getResources();
        // The dock's top margin becomes 60dp minus leanback's own row top margin, so the two add
        // up to 60dp; on a density 2.0 screen 60dp is 120 px before that subtraction, and the int
        // cast drops any fraction of a pixel.
        params.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics());
        params.topMargin -=
                res.getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
        dock.setLayoutParams(params);

        // This relies on the title view's layout holding a view with the capacity_used_layout id,
        // which is hidden and takes no space.
        View frame = getTitleView().findViewById(R.id.capacity_used_layout);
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

        // Listeners come from the parent only when it implements each interface;
        // VodDetailsFragment implements both, so its item clicks and selections reach it.
        if (getParentFragment() instanceof OnItemViewClickedListener) {
            setOnItemViewClickedListener((OnItemViewClickedListener) getParentFragment());
        }

        if (getParentFragment() instanceof OnItemViewSelectedListener) {
            setOnItemViewSelectedListener((OnItemViewSelectedListener) getParentFragment());
        }


    }

}
