package h.h.a.x.playback;

import android.view.View;
import android.widget.Toast;

import app.analytics.Analytics;
import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;
import com.milefen.android.mobile.mediaplayer.PlayerFragment;

public class DeleteClickListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public DeleteClickListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // mediaItem is read again inside the callbacks, so they use the fragment's item at
        // callback time, not at click time.
        ServerApi.deleteRecording(fragment.mediaItem.id, new ThreadedResultListener() {
            @Override
            public void handleFailure(String errorMessage) {
                // The failure message is shown to the user as given.
                Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResult(Object result) {
                // The deletion is logged before the confirmation toast.
                Analytics.logRecordingDeleted(fragment.mediaItem.id, null,
                        fragment.mediaItem.title, fragment.mediaItem.subtitle);
                Toast.makeText(fragment.getActivity(), "Deleted: " + fragment.mediaItem.title, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
