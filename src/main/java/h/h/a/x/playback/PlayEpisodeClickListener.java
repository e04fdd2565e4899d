package h.h.a.x.playback;

import android.view.View;

import com.facebook.login.MediaDialogs;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

public class PlayEpisodeClickListener implements View.OnClickListener {

    public final Episode episode;
    public final Recording recording;
    public final String source;
    public final View view;

    /**
     * The fragment argument is not stored.
     */
    public PlayEpisodeClickListener(PlayerFragment fragment,
                                    Episode episode, Recording recording,
                                    String source, View view) {
        this.episode = episode;
        this.recording = recording;
        this.source = source;
        this.view = view;
    }

    @Override
    public void onClick(View view1) {
        // With no episode, the click disables the view given at construction, which may differ
        // from the clicked one.
        if (episode != null) {
            MediaDialogs.showEpisodeOptions(view1.getContext(), episode, recording, source, true);
        } else {
            view.setEnabled(false);
        }
    }
}
