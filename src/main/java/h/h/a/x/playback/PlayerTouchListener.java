/*
 * Handles each touch on the player. It shows the system UI if the controls are hidden and hides
 * the action bar outside portrait. It then schedules the controls to hide again.
 */
package h.h.a.x.playback;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.milefen.android.mobile.mediaplayer.LocalPlayerActivity;

public class PlayerTouchListener implements View.OnTouchListener {
    public final LocalPlayerActivity activity;

    public PlayerTouchListener(LocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!activity.controlsShown) {
            activity.setSystemUiVisible(true);
        }
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                && activity.getSupportActionBar().isShowing()) {
            activity.getSupportActionBar().hide();
        }
        activity.scheduleHideControls();
        // False leaves the event unconsumed, so the view's own touch handling still runs after
        // this.
        return false;
    }
}
