/*
 * Handles a click on a record control. With an episode, it opens the episode options dialog for
 * that episode, its recording and its channel; without one, it disables the record button.
 */
package h.h.a.x.playback;

import android.view.View;

import com.facebook.login.MediaDialogs;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

public class RecordEpisodeClickListener implements View.OnClickListener {

    public final Episode episode;
    public final Recording recording;
    public final String channelId;
    /**
     * Must be non-null whenever episode is null, since the click then calls setEnabled on it.
     */
    public final View recordButton;

    /**
     * The fragment argument is not stored.
     */
    public RecordEpisodeClickListener(PlayerFragment fragment,
                                    Episode episode, Recording recording,
                                    String channelId, View recordButton) {
        this.episode = episode;
        this.recording = recording;
        this.channelId = channelId;
        this.recordButton = recordButton;
    }

    @Override
    public void onClick(View clickedView) {
        // With no episode, the click disables the view given at construction, which may differ
        // from the clicked one.
        if (episode != null) {
            // The dialog is built from the clicked view's context rather than from a stored one.
            MediaDialogs.showEpisodeOptions(clickedView.getContext(), episode, recording, channelId, true);
        } else {
            recordButton.setEnabled(false);
        }
    }
}
