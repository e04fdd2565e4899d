/*
 * Hides the soft keyboard when its search key is pressed in the series search.
 */
package app.dvr.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.arlib.floatingsearchview.util.view.SearchInputView;

/**
 * The keyboard's search key in the DVR's series search: the suggestions are already shown, so it
 * only puts the keyboard away.
 */
public class SearchKeyListener implements SearchInputView.OnKeyboardSearchKeyClickListener {
    public final FragmentActivity activity;

    public SearchKeyListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchKeyClicked() {
        // hideSoftInputFromWindow needs a window token, taken here from the focused view.
        View focus = activity.getCurrentFocus();
        // With no focused view, the keyboard is left as it is.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
