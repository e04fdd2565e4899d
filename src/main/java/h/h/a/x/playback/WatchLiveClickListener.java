/*
 * Dialog button handler that reloads the stored item in the PlayerFragment from position 0,
 * passing true as loadMedia's last argument, with the load posted to the UI thread.
 */
package h.h.a.x.playback;

import android.content.DialogInterface;

import app.media.metadata.MediaMetadata;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

public class WatchLiveClickListener implements DialogInterface.OnClickListener {
    /**
     * Its activity is looked up only when clicked, so the fragment must still be attached by then.
     */
    public final PlayerFragment fragment;
    public final MediaMetadata item;

    public WatchLiveClickListener(PlayerFragment fragment, MediaMetadata item) {
        this.fragment = fragment;
        this.item = item;
    }

    /**
     * Starts the item over at position zero.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike ConfirmClickListener, nothing is called on the player first.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.loadMedia(item, 0, true);
            }
        });
    }
}
