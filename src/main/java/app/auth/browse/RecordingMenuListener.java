/*
 * Opens the options popup for a tapped recording, anchored to the tapped view. The keep menu item
 * is titled from the recording's current keep flag. The choice goes to a
 * RecordingMenuItemListener, which receives this listener for fragment access, along with the
 * recording and its position.
 */
package app.auth.browse;

import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;

public class RecordingMenuListener implements BrowseRowAdapter.ItemClickListener {

    public final RecordingsBrowserFragment fragment;

    public RecordingMenuListener(RecordingsBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        // The item must be a Recording; any other type throws ClassCastException.
        Recording recording = (Recording) item;
        PopupMenu popup = new PopupMenu(fragment.getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.recordings_menu_options, popup.getMenu());
        popup.getMenu().findItem(R.id.keep_forever).setTitle(
                recording.isKeep() ? R.string.dont_keep : R.string.keep);
        popup.setOnMenuItemClickListener(new RecordingMenuItemListener(this, recording, position));
        popup.show();
    }
}
