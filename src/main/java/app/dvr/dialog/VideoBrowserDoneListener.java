package app.dvr.dialog;

import android.os.Handler;
import android.os.Looper;

import com.milefen.android.mobile.VideoBrowserActivity;

import app.guide.TvDataStore;

/**
 * Data-store listener that finishes the login flow once data arrives: it hides the loading dialog
 * and opens the default screen.
 */
public class VideoBrowserDoneListener implements TvDataStore.DataListener {
    public final ProgramsLoadCallback callback;
    public boolean done;

    public VideoBrowserDoneListener(ProgramsLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged() {
        // Told on a fetch thread, and again on later syncs: the screen changes once, on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                done = true;
                // Close the loading dialog and open the default screen once the data is in.
                callback.parent.task.dialog.dismiss();
                VideoBrowserActivity activity = callback.parent.task.activity;
                activity.loggedIn = true;
                VideoBrowserActivity.goToDefaultScreen(activity);
            }
        });
    }
}
