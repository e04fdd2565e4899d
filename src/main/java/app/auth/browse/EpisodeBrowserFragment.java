/*
 * Shows one channel's upcoming episodes for a day and lets the user schedule recordings from them.
 * The channel id comes from the fragment arguments in onCreateView. onViewCreated builds an inline
 * adapter that binds title, episode title, poster and a formatted air time, then loads today's
 * episodes. loadEpisodes asks ServerApi for episodes from a start date in a time zone and puts the
 * result into episodes, which the adapter shows. A row's record button opens a popup handled by
 * EpisodeMenuListener.
 */
package app.auth.browse;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obtera.milefen.common.model.Episode;
import com.milefen.android.R;

import app.analytics.ServerApi;
import app.analytics.ApiResponseCallback;
import app.analytics.ThreadedResultListener;
import ui.util.ToastHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EpisodeBrowserFragment extends Fragment implements BrowseRowAdapter.ItemClickListener {
    /**
     * Parses each episode's air time. Joda returns the instant in the default zone, so the local
     * dates compared in the adapter are the device's.
     */
    public static final DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTime();

    /**
     * Argument key under which the channel id is passed; onCreateView reads it.
     */
    public static String channelIdKey = "CHANNEID_KEY";

    /**
     * Read in onCreateView and used by loadEpisodes and by EpisodeMenuListener when scheduling.
     */
    public String channelId = null;
    /**
     * The episodes of the day last loaded: each result replaces the items already held.
     */
    public List<Episode> episodes = new ArrayList<>();
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View emptyView;
    public View progressIndicator;
    public BrowseRowAdapter adapter;
    /**
     * Prints the start date as an ISO basic date: year, month and day as eight digits with no
     * separators.
     */
    public static final DateTimeFormatter queryFormatter = ISODateTimeFormat.basicDate();

    @Override
    public void onItemClick(final View clickedView, final Object item, final int position) {
        showRecordingMenu(clickedView, (Episode) item);
    }


    /**
     * Called through onItemClick with the record button as the anchor. The popup's choices go to
     * an EpisodeMenuListener for this episode.
     */
    public void showRecordingMenu(View anchor, final Episode episode) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.getMenuInflater().inflate(R.menu.recording_menu, popup.getMenu());

        MenuItem recordSeries = popup.getMenu().findItem(R.id.record_series);
        recordSeries.setTitle(getString(R.string.record_series));
        popup.setOnMenuItemClickListener(new EpisodeMenuListener(this, episode));
        popup.show();
    }

    public EpisodeBrowserFragment() {
        new Handler();
    }

    /**
     * Requests episodes for this fragment's channel in the device's default time zone. The start
     * date comes from page and is printed with queryFormatter. Results replace the episodes of the
     * day shown before.
     */
    public final void loadEpisodes(int page) {
        // page counts days from now: 0 gives today's date and 1 gives tomorrow's. The date-only
        // format drops the time of day.
        String startDate = queryFormatter.print(new DateTime().plusDays(page));
        String timeZone = DateTimeZone.getDefault().getID();
        ThreadedResultListener<List<Episode>> listener = new ThreadedResultListener<List<Episode>>() {
            @Override
            public void handleResult(List<Episode> result) {
                // A null result shows nothing but still ends the loading state below.
                EpisodeBrowserFragment.this.episodes.clear();
                if (result != null) {
                    EpisodeBrowserFragment.this.episodes.addAll(result);
                }
                // The adapter is handed the same list object on every load.
                adapter.setItems(EpisodeBrowserFragment.this.episodes);
                progressIndicator.setVisibility(View.GONE);
                // The empty view shows when the day has no episodes.
                emptyView.setVisibility(EpisodeBrowserFragment.this.episodes.isEmpty() ? View.VISIBLE : View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            // A failure ends the loading state and shows the error.
            @Override
            public void handleFailure(String message) {
                progressIndicator.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    ToastHelper.show(getActivity(), message, Toast.LENGTH_LONG);
                }
            }
        };
        // ApiResponseCallback delivers the call's outcome to the listener above.
        ServerApi.service.getUpcomingEpisodes(channelId, startDate, timeZone).enqueue(new ApiResponseCallback(listener));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The fragment must be created with arguments that hold channelIdKey; if getArguments
        // returns null, this line throws.
        channelId = arguments.getString(channelIdKey);
        return inflater.inflate(R.layout.video_browser_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = getView().findViewById(R.id.list);
        emptyView = getView().findViewById(R.id.empty_view);
        progressIndicator = getView().findViewById(R.id.progress_indicator);
        swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, so the only load is the one at the end of onViewCreated.
        swipeRefreshLayout.setEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The episode's title goes into titleText and the formatted air time into airTimeText.
        adapter = new BrowseRowAdapter<Episode>(EpisodeBrowserFragment.this, 0) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                BrowseRowAdapter.BrowseRowViewHolder holder = (BrowseRowViewHolder) viewHolder;
                final Episode episode = items.get(position);
                String title = episode.getTitle();
                holder.titleText.setText(title);
                holder.setSubtitle(episode.getEpisodeTitle());
                holder.loadPoster(episode.getPrimaryImageUrl());
                // The menu button shows the record icon and opens the recording menu.
                Drawable icon = getResources().getDrawable(R.drawable.record_rec);
                holder.menuButton.setImageDrawable(icon);
                DateTime date = dateTimeFormatter.parseDateTime(episode.getAirTime());
                // Both sides are local dates in the default zone. An episode airing tomorrow
                // evening sets playingTomorrow, and one two days out sets neither.
                boolean playingToday = date.toLocalDate().equals(new LocalDate());
                boolean playingTomorrow = date.toLocalDate().equals(new LocalDate().plusDays(1));
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma");
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("E MM/dd/yy hh:mma");
                // Today or tomorrow gives the matching string, a space and the time as hh:mma,
                // such as 08:30PM. Any other day gives the weekday, the date and the time.
                @Nullable
                String dateText = playingToday || playingTomorrow ? (playingToday ? getString(R.string.today) : getString(R.string.tomorrow)) + " " + timeFormat.format(date.toDate()) : dateTimeFormat.format(date.toDate());
                if (dateText == null) {
                    holder.airTimeText.setVisibility(View.GONE);
                } else {
                    holder.airTimeText.setVisibility(View.VISIBLE);
                    holder.airTimeText.setText(dateText);
                }
                View.OnClickListener onMenuClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click goes to the fragment's onItemClick, which shows the recording
                        // menu anchored on the button.
                        clickListener.onItemClick(view, episode, position);
                    }
                };
                holder.menuButton.setOnClickListener(onMenuClick);
                holder.menuButton.setVisibility(View.VISIBLE);
            }
        };
        recyclerView.setAdapter(adapter);
        // Loads today's episodes only after the views and adapter exist, since the callbacks write
        // to them.
        loadEpisodes(0);
    }
}
