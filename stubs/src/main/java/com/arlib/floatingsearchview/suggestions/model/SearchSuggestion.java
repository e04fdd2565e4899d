/*
 * Stand-in for the floating search view library's
 * com.arlib.floatingsearchview.suggestions.model.SearchSuggestion: one row of the suggestion list.
 */
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {
    String getBody();
}
