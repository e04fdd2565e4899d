/*
 * Answers a resume dialog by stopping the fragment's player without a reset and then loading the
 * stored item at the stored position.
 */
package h.h.a.x.playback;

import android.content.DialogInterface;

import app.media.metadata.MediaMetadata;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

public class SeekClickListener implements DialogInterface.OnClickListener {
    public final PlayerFragment fragment;
    public final MediaMetadata item;
    /**
     * This position is passed to loadMedia as is. ConfirmClickListener passes zero in its place.
     */
    public final long position;

    public SeekClickListener(PlayerFragment fragment, MediaMetadata item, long position) {
        this.fragment = fragment;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.player.stop(false);
        // loadMedia is posted to the UI thread.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.loadMedia(item, position, true);
            }
        });
    }
}
