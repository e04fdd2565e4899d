/*
 * Shows a details panel for the focused card above a child BrowseFragment, and moves between
 * server pages by id. showPage shows a page from pageCache at once and fetches a fresh copy in the
 * background. With no cached copy, it shows the waiting indicator and fetches the page first. Each
 * result is cached under its id, and the ids of shown pages go on pageStack. Selecting a card
 * fills the panel. Clicking either opens the card's id as a page or requests playback, which
 * VodPlaybackCallback finishes using this fragment's public indicator view.
 */
package app.browse;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import app.analytics.ApiResponseCallback;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.media.metadata.MediaMetadata;

import com.obtera.milefen.common.model.NavigationPage;
import com.milefen.android.R;

import ui.util.ToastHelper;

import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

public class VodDetailsFragment extends Fragment implements OnItemViewSelectedListener, OnItemViewClickedListener {

    /**
     * Keyed by page id; the root page is stored under the null key, which HashMap accepts.
     */
    public Map<String, NavigationPage> pageCache = new HashMap<>();
    /**
     * Only non-null ids are pushed, so the root page never appears here; the top entry tells a
     * late refresh whether its page is still the one on screen.
     */
    public Stack<String> pageStack = new Stack<>();

    public ImageView posterImage;
    public AppCompatTextView titleView;
    public TextView descriptionView;
    public TextView episodeInfoView;

    public TextView yearView;
    public TextView ratingView;
    public TextView runtimeView;

    public View waitingIndicator;
    public BrowseFragment browseFragment;

    /**
     * A null pageId asks for the root page. On a cache hit the page appears at once and is then
     * refetched; on a miss nothing new is shown until the fetch answers.
     */
    public final void showPage(final String pageId) {

        NavigationPage page = pageCache.get(pageId);

        if (page != null) {
            browseFragment.displayPage(page);

            if (pageId != null)
                pageStack.push(pageId);

            // The refresh displays the page a second time, which rebuilds its rows and re-applies
            // the selection.
            // A refresh that returns after another page was opened only updates the cache.
            ServerApi.fetchNavigation(pageId, new ThreadedResultListener() {
                @Override
                public void handleResult(Object result) {
                    NavigationPage page = (NavigationPage) result;
                    // For the root page both sides are null only while the stack is empty, so once
                    // any other page has been opened a root refresh is cached but not displayed.
                    if (Objects.equals(pageId, pageStack.isEmpty() ? null : pageStack.peek()))
                        browseFragment.displayPage(page);
                    pageCache.put(pageId, page);
                }

                @Override
                public void handleFailure(String message) {
                    // A failed refresh leaves the cached copy on screen and only reports the
                    // message.
                    ToastHelper.show(getActivity(), message, Toast.LENGTH_LONG);
                }

            });

        } else {

            // The indicator stays visible until one of the two callbacks hides it.
            waitingIndicator.setVisibility(View.VISIBLE);

            ServerApi.fetchNavigation(pageId, new ThreadedResultListener() {
                @Override
                public void handleResult(Object result) {
                    NavigationPage page = (NavigationPage) result;
                    browseFragment.displayPage(page);

                    // The id is pushed only after the page arrives, so a page that fails to load
                    // never enters the stack.
                    if (pageId != null)
                        pageStack.push(pageId);

                    pageCache.put(pageId, page);
                    waitingIndicator.setVisibility(View.GONE);
                }

                @Override
                public void handleFailure(String message) {
                    waitingIndicator.setVisibility(View.GONE);
                    ToastHelper.show(getActivity(), message, Toast.LENGTH_LONG);
                }

            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_vod_details, container, false);

        posterImage = view.findViewById(R.id.vod_hero_image);
        titleView = view.findViewById(R.id.vod_title);
        descriptionView = view.findViewById(R.id.vod_description);
        episodeInfoView = view.findViewById(R.id.vod_episode_info);
        yearView = view.findViewById(R.id.vod_year);
        ratingView = view.findViewById(R.id.vod_rating);
        runtimeView = view.findViewById(R.id.vod_runtime);

        waitingIndicator = view.findViewById(R.id.waiting_indicator);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The child is created here and placed in vod_browse_container; its own onViewCreated
        // later registers this fragment as its click and selection listener.
        browseFragment = new BrowseFragment();

        getChildFragmentManager().beginTransaction().replace(R.id.vod_browse_container, browseFragment).commit();

        // Shows the root page first; on a newly built fragment the cache is empty, so this takes
        // the fetching branch with the indicator shown.
        showPage(null);
    }

    /**
     * Fills the detail panel from the item.
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        final MediaMetadata meta = (MediaMetadata) item;

        // A null item leaves the panel showing its previous content.
        if (meta != null) {

            if (meta.posterUrl != null) {
                posterImage.setVisibility(View.VISIBLE);
                // Glide loads the background url that BrowseFragment copied into posterUrl, using
                // centerCrop. Hiding with INVISIBLE rather than GONE keeps the image's space, so
                // the layout does not shift.
                Glide.with(getActivity()).load(meta.posterUrl).centerCrop().into(posterImage);
            } else {
                posterImage.setVisibility(View.INVISIBLE);
            }

            if (meta.episodeTitle != null) {
                episodeInfoView.setVisibility(View.VISIBLE);

                // Season 2 and episode 5, for example, give "Season 2 Episode 5: <title>". Without both
                // numbers only the episode title is shown.
                if (meta.seasonNumber > 0 && meta.episodeNumber > 0)
                    episodeInfoView.setText(String.format("Season %d Episode %d: %s", meta.seasonNumber, meta.episodeNumber, meta.episodeTitle));
                else
                    episodeInfoView.setText(meta.episodeTitle);

            } else {
                episodeInfoView.setVisibility(View.GONE);
            }

            titleView.setText(meta.title);
            descriptionView.setText(meta.description);


            yearView.setText(meta.year);
            ratingView.setText(meta.rating);
            runtimeView.setText(meta.runtime);

        }


    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        final MediaMetadata meta = (MediaMetadata) item;
        if (meta != null) {
            // Playable items request "vod" playback with the
            // indicator shown. Any other item is opened as a navigation page by its id.
            if (meta.playable) {
                waitingIndicator.setVisibility(View.VISIBLE);
                // The callback gets this fragment and the same metadata object, which it fills
                // with playback urls before starting the stream.
                ServerApi.service.getPlayback("vod", meta.id).enqueue(new ApiResponseCallback(new VodPlaybackCallback(this, meta)));

            } else
                showPage(meta.id);
        }

    }

}
