/*
 * Stand-in for arimorty's floating search view (com.github.arimorty:floatingsearchview,
 * com.arlib.floatingsearchview.FloatingSearchView). The published build is written against the
 * pre-androidx support library, so it cannot run next to androidx here. This one is a plain
 * vertical bar: the SearchInputView that the layout places inside it, and below that one row per
 * suggestion, each handed to the suggestion-bind callback. Only the members the app uses.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.arlib.floatingsearchview.util.view.SearchInputView;

import java.util.List;

public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    private final LinearLayout suggestionsList;
    private OnQueryChangeListener queryListener;
    private SearchSuggestionsAdapter.OnBindSuggestionCallback bindCallback;
    private String query = "";

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        suggestionsList = new LinearLayout(context);
        suggestionsList.setOrientation(VERTICAL);
    }

    /**
     * Only inflation from XML calls this, so a view built in code never shows its suggestion rows
     * or reports query changes, unlike the library's view, which builds its own search field and
     * suggestion list itself.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(suggestionsList);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SearchInputView) {
                ((SearchInputView) getChildAt(i)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String old = query;
                        query = s.toString();
                        if (queryListener != null && !old.equals(query)) {
                            queryListener.onSearchTextChanged(old, query);
                        }
                    }
                });
            }
        }
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryListener = listener;
    }

    public void setOnBindSuggestionCallback(SearchSuggestionsAdapter.OnBindSuggestionCallback callback) {
        bindCallback = callback;
    }

    /** Shows these suggestions in place of the previous ones. */
    public void swapSuggestions(List<? extends SearchSuggestion> suggestions) {
        // The old rows are dropped at once with no animation, and tapping a row does nothing here,
        // while the library animates its list and reports a tapped suggestion to its search
        // listener.
        suggestionsList.removeAllViews();
        for (int i = 0; i < suggestions.size(); i++) {
            SearchSuggestion item = suggestions.get(i);
            LinearLayout row = new LinearLayout(getContext());
            ImageView icon = new ImageView(getContext());
            TextView text = new TextView(getContext());
            text.setText(item.getBody());
            row.addView(icon);
            row.addView(text);
            suggestionsList.addView(row);
            if (bindCallback != null) {
                bindCallback.onBindSuggestion(row, icon, text, item, i);
            }
        }
    }

    public void clearSuggestions() {
        suggestionsList.removeAllViews();
    }
}
