/*
 * Extends the ad player contract with access to its containing layout.
 */
package app.analytics.core;

import android.widget.RelativeLayout;

public interface AdPlayerView extends AdPlayer {

    RelativeLayout getContainer();
}
