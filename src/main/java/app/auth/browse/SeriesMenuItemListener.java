/*
 * Acts on the popup choice for one series recording. Edit reopens the record-series dialog for
 * this series on its channel. Don't record builds a confirm dialog from its own layout, with the
 * series title in the message. Yes hands that same layout to DeleteSeriesConfirmListener so the
 * delete-recordings checkbox can be read on click, and No does nothing. Any item reports the click
 * as handled.
 */
package app.auth.browse;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.facebook.login.MediaDialogs;
import com.obtera.milefen.common.model.SeriesRecording;
import com.milefen.android.R;
import com.milefen.android.mobile.browser.SeriesRecordingsBrowserFragment;

public class SeriesMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final SeriesRecordingsBrowserFragment fragment;
    public final SeriesRecording recording;
    public final int position;

    public SeriesMenuItemListener(SeriesRecordingsBrowserFragment fragment,
                                  SeriesRecording recording, int position) {
        super();
        this.fragment = fragment;
        this.recording = recording;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                MediaDialogs.showRecordSeriesDialog(fragment.getActivity(), null, this.recording,
                        this.recording.getChannelId(), null);
                break;
            case R.id.dont_record:
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                // The layout is inflated without a parent because setView attaches it to the
                // dialog; this same instance is the one the confirm listener searches for the
                // checkbox.
                View view = fragment.getActivity().getLayoutInflater()
                        .inflate(R.layout.series_delete_confirm_dialog, null);
                ((TextView) view.findViewById(R.id.delete_series_confirm_message))
                        .setText(fragment.getString(R.string.delete_series_confirm_message, recording.getTitle()));
                builder.setView(view)
                        .setPositiveButton(R.string.yes,
                                new DeleteSeriesConfirmListener(fragment, view, recording, this.position))
                        .setNegativeButton(R.string.no, new NoOpDialogListener(fragment));
                builder.create().show();
                break;
        }
        return true;
    }
}
