/*
 * Deletes the fragment's current recording on the server when its view is clicked. It reports the
 * outcome in a short toast. On success it also logs the deletion to analytics with the item's id,
 * title and subtitle.
 */
package h.h.a.x.playback;

import android.view.View;
import android.widget.Toast;

import app.analytics.Analytics;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import app.media.metadata.MediaMetadata;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

public class DeleteClickListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public DeleteClickListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The callbacks report the item of click time, though another may be playing by then.
        final MediaMetadata item = fragment.mediaItem;
        // The id is read at click time, the same item captured above. The callbacks below fire
        // only once the request finishes.
        ServerApi.deleteRecording(fragment.mediaItem.id, new ThreadedResultListener() {
            @Override
            public void handleFailure(String errorMessage) {
                // The server's error text is shown as is. No retry is made and the item is not
                // logged.
                Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResult(Object result) {
                // The id, title and subtitle all come from the captured item, so they match the
                // recording that was deleted. Null is passed as the second argument.
                Analytics.logRecordingDeleted(item.id, null,
                        item.title, item.subtitle);
                Toast.makeText(fragment.getActivity(), "Deleted: " + item.title, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
