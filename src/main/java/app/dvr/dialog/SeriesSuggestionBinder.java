/*
 * Sets each suggestion row's text and opens the record-series dialog for that episode when the row
 * is tapped.
 */
package app.dvr.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.facebook.login.DvrDialogs;

/**
 * Binds a series-search suggestion: a tap on it offers to record that episode's series.
 */
public class SeriesSuggestionBinder implements SearchSuggestionsAdapter.OnBindSuggestionCallback {
    public final FragmentActivity activity;

    public SeriesSuggestionBinder(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView,
                                 final SearchSuggestion item, int itemPosition) {
        // getBody gives the title, joined with ": " and the episode title when there is one.
        textView.setText(item.getBody());
        suggestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because SearchSuggestionListener supplies only EpisodeSuggestion
                // items. Null series, channelId and done start a new series recording on every
                // channel.
                DvrDialogs.showRecordSeriesDialog(activity,
                        ((SearchSuggestionListener.EpisodeSuggestion) item).episode, null, null, null);
            }
        });
    }
}
