/*
 * Dialog button handler that reloads the stored item in the PlayerFragment at position 10, passing
 * true as loadMedia's last argument, with the load posted to the UI thread.
 */
package h.h.a.x.playback;

import android.content.DialogInterface;

import app.media.metadata.MediaMetadata;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

public class StartFromBeginningClickListener implements DialogInterface.OnClickListener {
    /**
     * Its activity is looked up only when the button is pressed, so the fragment must still be
     * attached at that moment.
     */
    public final PlayerFragment fragment;
    public final MediaMetadata item;

    public StartFromBeginningClickListener(PlayerFragment fragment, MediaMetadata item) {
        this.fragment = fragment;
        this.item = item;
    }

    /**
     * Passes a fixed position of 10 instead of a stored one.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // loadMedia is posted to the UI thread.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.loadMedia(item, 10, true);
            }
        });
    }
}
