/*
 * Sends one search request per query change, except for blank queries, and fills the
 * FloatingSearchView with the episodes that come back. Each result is wrapped as an
 * EpisodeSuggestion, whose text is the title joined with the episode title. SeriesSuggestionBinder
 * later casts the suggestions back to reach the episode.
 */
package app.dvr.dialog;

import android.os.Parcel;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.obtera.milefen.common.model.Episode;

import java.util.ArrayList;
import java.util.List;

import app.analytics.ApiResponseCallback;
import app.analytics.ResultListener;
import app.analytics.ServerApi;

/**
 * The DVR's series search: each change of the query asks the backend for matching episodes and
 * shows them as suggestions.
 */
public class SearchSuggestionListener implements FloatingSearchView.OnQueryChangeListener {
    public final FloatingSearchView searchView;

    public SearchSuggestionListener(FloatingSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onSearchTextChanged(String oldQuery, final String newQuery) {
        // A query of only whitespace clears the list and sends no request.
        if (newQuery.trim().isEmpty()) {
            searchView.clearSuggestions();
            return;
        }
        // The request is enqueued asynchronously; the listener updates the search view when the
        // answer arrives.
        ServerApi.service.searchSeries(newQuery).enqueue(new ApiResponseCallback<List<Episode>>(new ResultListener<List<Episode>>() {
            @Override
            public void onSuccess(List<Episode> episodes) {
                List<EpisodeSuggestion> suggestions = new ArrayList<>();
                // A null list shows an empty suggestion list instead of throwing.
                if (episodes != null) {
                    for (Episode episode : episodes) {
                        suggestions.add(new EpisodeSuggestion(episode));
                    }
                }
                // Replaces the suggestions already shown with this answer's.
                searchView.swapSuggestions(suggestions);
            }

            @Override
            public void onFailure(String errMsg) {
                // A failed search leaves no suggestions, not those of an earlier query.
                searchView.clearSuggestions();
            }
        }));
    }

    /** One found episode as a suggestion row. */
    public static class EpisodeSuggestion implements SearchSuggestion {
        /**
         * SeriesSuggestionBinder reads this field to pass the episode to the record-series dialog.
         */
        public final Episode episode;

        public EpisodeSuggestion(Episode episode) {
            this.episode = episode;
        }

        @Override
        public String getBody() {
            // Title "News" with episode title "Late" gives "News: Late"; a null episode title
            // gives "News".
            return episode.getEpisodeTitle() == null ? episode.getTitle()
                    : episode.getTitle() + ": " + episode.getEpisodeTitle();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the episode, as a Serializable.
            dest.writeSerializable(episode);
        }
    }
}
