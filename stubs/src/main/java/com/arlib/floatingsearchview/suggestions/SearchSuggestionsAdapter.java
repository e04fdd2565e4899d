/*
 * Stand-in for the floating search view library's
 * com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter, reduced to the callback that
 * binds each suggestion row.
 */
package com.arlib.floatingsearchview.suggestions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class SearchSuggestionsAdapter {

    public interface OnBindSuggestionCallback {
        void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView,
                              SearchSuggestion item, int itemPosition);
    }
}
