/*
 * Answers a confirm dialog by stopping the fragment's player and then loading the stored item from
 * position zero through the fragment's loadMedia, with true as its last argument. The dialog
 * button pressed is not checked.
 */
package h.h.a.x.playback;

import android.content.DialogInterface;

import app.media.metadata.MediaMetadata;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

/**
 * Confirm play item
 */

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final PlayerFragment fragment;
    public final MediaMetadata item;

    public ConfirmClickListener(PlayerFragment fragment, MediaMetadata item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passing false asks ExoPlayer to stop without resetting, so the old playlist and position
        // stay in the player until loadMedia replaces them.
        fragment.player.stop(false);
        // loadMedia is posted to the UI thread.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.loadMedia(item, 0, true);
            }
        });
    }
}
