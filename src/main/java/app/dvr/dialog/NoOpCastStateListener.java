/*
 * Implements the Cast framework's listener by ignoring every state change.
 */
package app.dvr.dialog;

import com.milefen.android.mobile.VideoBrowserActivity;

/**
 * Carries no state; it only supplies the interface type.
 */
public class NoOpCastStateListener implements com.google.android.gms.cast.framework.CastStateListener {
    public NoOpCastStateListener(VideoBrowserActivity activity) {}

    /**
     * Every cast state is ignored.
     */
    @Override
    public void onCastStateChanged(int newState) {}
}
