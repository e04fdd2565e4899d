/*
 * Receives the playback result; MediaAuthorizer passes null when authorization fails.
 */
package app.analytics;

import com.obtera.milefen.common.model.PlaybackResponse;

public interface PlaybackCallback {
    void onPlaybackReady(PlaybackResponse response);
}
