package h.h.a.x.playback;

import android.content.DialogInterface;

import app.media.metadata.MediaMetadata;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

public class ForwardClickListener implements DialogInterface.OnClickListener {
    public final PlayerFragment fragment;
    public final MediaMetadata item;

    public ForwardClickListener(PlayerFragment fragment, MediaMetadata item) {
        this.fragment = fragment;
        this.item = item;
    }

    /**
     * Passes a fixed position of 10 instead of a stored one.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // loadMedia is posted to the UI thread.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.loadMedia(item, 10, true);
            }
        });
    }
}
