/*
 * Lists the TV channels held in TvDataStore and plays one when its row is tapped. loadChannels
 * rebuilds the list from the store, keeping only favorites when show_favorites is on. It runs when
 * the view is created, when the store reports a change to programs, channels or favorite channels,
 * and when a favorites preference changes. playChannel asks MediaAuthorizer for playback and shows
 * a tuning dialog if the answer is slow. On success it starts LocalPlayerActivity with a shared
 * poster transition.
 */
package app.auth.browse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.PlaybackResponse;
import com.milefen.android.R;
import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

import app.analytics.Analytics;
import app.analytics.MediaAuthorizer;
import app.analytics.PlaybackCallback;
import app.guide.TvDataStore;
import app.media.metadata.MediaMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBrowserFragment extends Fragment implements BrowseRowAdapter.ItemClickListener {

    public RecyclerView recyclerView;
    public View emptyView;
    public View progressIndicator;
    public BrowseRowAdapter adapter;
    public SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    public TvDataStore.DataListener dataListener;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by the delayed runnable in playChannel and dismissed by the playback callback or by
     * onPause. It stays null until a dialog is first shown.
     */
    public ProgressDialog progressDialog;
    public AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Created with the fragment, so posted work runs on the looper of the thread that constructed
     * it. It carries the delayed tuning dialog and the data-store reloads.
     */
    public Handler handler = new Handler();

    @Override
    public void onItemClick(final View clickedView, final Object item, final int position) {
        onChannelClick((DirecTvChannelVideo) item, position);
    }


    public void onChannelClick(final DirecTvChannelVideo video, int position) {
        final String transitionName = getString(R.string.transition_image);
        // position is the adapter position passed by the row's click. The row's poster is the
        // shared element, so the channel plays only when the row's view holder is found in the
        // current layout.
        BrowseRowAdapter.BrowseRowViewHolder viewHolder = (BrowseRowAdapter.BrowseRowViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolder != null) {
            ImageView sharedView = viewHolder.poster;
            Pair<View, String> pair = new Pair<>(sharedView, transitionName);
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
            playChannel(video.getId(), activityOptions.toBundle());
        }
    }


    public void loadChannels() {
        // Channels are looked up by number, in the iteration order of the set that TvDataStore
        // returns.
        List<DirecTvChannelVideo> channelVideos = new ArrayList<>();
        java.util.Set<Long> channelNumbers = TvDataStore.getChannelNumbers();
        for (Long channelNumber : channelNumbers) {
            channelVideos.add(TvDataStore.getChannelByNumber(channelNumber));
        }
        // Without an activity the adapter keeps its old items, though the indicators below are
        // still updated.
        if (getActivity() != null) {
            SharedPreferences favoritesPreferences = getActivity().getSharedPreferences("favorites_preference", Context.MODE_PRIVATE);
            // A channel is kept only if TvDataStore marks its id as a favorite. The preference is
            // read on every load, so toggling it takes effect at the next call.
            if (favoritesPreferences.getBoolean("show_favorites", false)) {
                List<DirecTvChannelVideo> faves = new ArrayList<>();
                for (DirecTvChannelVideo channel : channelVideos) {
                    if (TvDataStore.isFavorite(channel.getId())) {
                        faves.add(channel);
                    }
                }
                adapter.items = faves;
                adapter.notifyDataSetChanged();
            } else {
                adapter.items = channelVideos;
                adapter.notifyDataSetChanged();
            }
        }
        progressIndicator.setVisibility(View.GONE);
        // Emptiness is judged on the channels shown, so an empty favorites list says so too.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // Stops the pull-to-refresh spinner; nothing else in the fragment turns it off.
        swipeRefreshLayout.setRefreshing(false);
    }

    public ChannelBrowserFragment() {
    }

    public void playChannel(String id, Bundle activityOptions) {
        final DirecTvChannelVideo video = TvDataStore.getChannel(id);
        // Set once the authorization answers while the activity is still present, which keeps the
        // delayed dialog from appearing afterwards.
        final AtomicBoolean inPlayback = new AtomicBoolean(false);
        refreshing.set(false);
        // The dialog appears only for slow answers. An answer at 200 ms sets inPlayback first, so
        // no dialog shows. An answer at 2 s finds the dialog already shown at 500 ms and dismisses
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fragment left before the answer (or a finishing activity) shows no dialog.
                if (!inPlayback.get() && isAdded() && !getActivity().isFinishing()) {
                    progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.tuning, video.getTitle()), true);
                }
            }
        }, 500L);
        MediaAuthorizer.authorize(getActivity(), video.getId(), new PlaybackCallback() {
            @Override
            public void onPlaybackReady(@Nullable PlaybackResponse response) {
                final FragmentActivity fragmentActivity = getActivity();
                // If the activity is gone or finishing, the answer is dropped and nothing is
                // started or toasted.
                if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
                    inPlayback.set(true);
                    // A null response means the channel could not be tuned. The dialog is
                    // dismissed, an error event is logged and a long toast names the channel.
                    if (response == null) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String title = video.getTitle();
                        String description = video.getDescription();
                        // If the event properties cannot be built, the event is skipped but the
                        // toast still shows.
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("ChannelName", title);
                            properties.put("NowPlaying", description);
                            Analytics.logEvent("tuning_error", properties);
                        } catch (JSONException ignored) {
                        }
                        Toast.makeText(getContext(), getString(R.string.unable_to_tune, video.getTitle()), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The metadata is bundled under the media extra with shouldStart set.
                    // activityOptions carries the poster transition built in onChannelClick.
                    MediaMetadata fullMetadata = com.facebook.login.MediaDialogs.createLiveMedia(video, response);
                    Intent mediaPlayerIntent = new Intent(fragmentActivity, LocalPlayerActivity.class);
                    Bundle bundle = fullMetadata.toBundle();
                    mediaPlayerIntent.putExtra("media", bundle);
                    mediaPlayerIntent.putExtra("shouldStart", true);
                    fragmentActivity.startActivity(mediaPlayerIntent, activityOptions);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_browser_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same listener was added for all three types, so each registration is removed. The
        // preference listener is unregistered from the same preferences file it was registered on.
        TvDataStore.removeListener(TvDataStore.DataType.PROGRAMS, dataListener);
        TvDataStore.removeListener(TvDataStore.DataType.CHANNELS, dataListener);
        TvDataStore.removeListener(TvDataStore.DataType.FAVORITE_CHANNELS, dataListener);
        getActivity().getSharedPreferences("favorites_preference", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = getView().findViewById(R.id.list);
        emptyView = getView().findViewById(R.id.empty_view);
        progressIndicator = getView().findViewById(R.id.progress_indicator);
        swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forces a channel sync; the spinner is stopped by the next loadChannels.
                TvDataStore.sync(TvDataStore.DataType.CHANNELS, true);
            }
        });
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ChannelAdapter(this);
        recyclerView.setAdapter(adapter);
        TvDataStore.DataListener listener = new TvDataStore.DataListener() {
            @Override
            public void onChanged() {
                // Store callbacks are posted to the handler so that loadChannels, which touches
                // views, runs on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadChannels();
                    }
                });
            }
        };
        // One listener for three data types; any of them triggers a full reload.
        // Kept so that onDestroyView removes it, and the preference listener below.
        dataListener = listener;
        TvDataStore.addListener(TvDataStore.DataType.PROGRAMS, listener);
        TvDataStore.addListener(TvDataStore.DataType.CHANNELS, listener);
        TvDataStore.addListener(TvDataStore.DataType.FAVORITE_CHANNELS, listener);
        // Any change in the favorites_preference file reloads the list. SharedPreferences holds
        // change listeners only weakly, so this field keeps the listener alive while the view
        // lives.
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                loadChannels();
            }
        };
        Context context = getActivity();
        SharedPreferences prefs = context.getSharedPreferences("favorites_preference", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        // The first load uses whatever the store already holds; later changes arrive through the
        // listeners above.
        loadChannels();
    }


}
