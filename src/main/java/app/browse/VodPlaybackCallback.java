/*
 * Finishes a VOD playback request for one card. On success it copies the stream url, DRM info and
 * VMAP url from the PlaybackResponse onto the card's MediaMetadata. It then hands the item to the
 * activity's playStream and hides the fragment's waiting indicator. When the fragment no longer
 * has an activity, the result is ignored.
 */
package app.browse;

import android.view.View;
import android.widget.Toast;

import app.analytics.ThreadedResultListener;
import app.media.metadata.MediaMetadata;

import com.obtera.milefen.common.model.PlaybackResponse;
import com.milefen.android.androidtv.AndroidTVActivity;

import ui.util.ToastHelper;

public class VodPlaybackCallback extends ThreadedResultListener {

    public final VodDetailsFragment fragment;
    public final MediaMetadata item;

    public VodPlaybackCallback(VodDetailsFragment fragment, MediaMetadata item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void handleResult(Object result) {
        PlaybackResponse response = (PlaybackResponse) result;
        // The hosting activity has to be an AndroidTVActivity for this cast to hold.
        AndroidTVActivity activity = (AndroidTVActivity) fragment.getActivity();
        if (activity != null) {

            // The item is the adapter's own object, so the card keeps these playback fields
            // afterwards.
            item.movieUrls = response.getUrl();
            item.drmInfo = response.getDrmInfo();
            item.vmapUrl = response.getVmapUrl();

            activity.playStream(item);
            fragment.waitingIndicator.setVisibility(View.GONE);

        }

    }

    @Override
    public void handleFailure(String message) {
        // The server's failure text is shown as a long toast.
        // The waiting indicator shown for the request goes away with it.
        fragment.waitingIndicator.setVisibility(View.GONE);
        ToastHelper.show(fragment.getActivity(), message, Toast.LENGTH_LONG);
    }
}
