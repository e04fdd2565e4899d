/*
 * Stand-in for the floating search view library's
 * com.arlib.floatingsearchview.util.view.SearchInputView: the search bar's text field, which tells
 * its listener when the keyboard's search key is pressed.
 */
package com.arlib.floatingsearchview.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class SearchInputView extends EditText {

    public interface OnKeyboardSearchKeyClickListener {
        void onSearchKeyClicked();
    }

    public SearchInputView(Context context) {
        this(context, null);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setOnSearchKeyListener(final OnKeyboardSearchKeyClickListener listener) {
        // Only the keyboard's search action reaches the listener here, while the library's view
        // calls it when the Enter key is pressed.
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (listener != null && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    listener.onSearchKeyClicked();
                    return true;
                }
                return false;
            }
        });
    }
}
