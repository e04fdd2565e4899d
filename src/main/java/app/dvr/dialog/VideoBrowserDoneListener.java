package app.dvr.dialog;

import com.milefen.android.mobile.VideoBrowserActivity;

import app.guide.TvDataStore;

/**
 * Data-store listener that finishes the login flow once data arrives: it hides the loading dialog
 * and opens the default screen.
 */
public class VideoBrowserDoneListener implements TvDataStore.DataListener {
    public final ProgramsLoadCallback holder;

    public VideoBrowserDoneListener(ProgramsLoadCallback parent) {
        this.holder = parent;
    }

    @Override
    public void onChanged() {
        // Close the loading dialog and open the default screen once the data is in.
        this.holder.parent.owner.dialog.dismiss();
        VideoBrowserActivity activity = this.holder.parent.owner.activity;
        activity.loggedIn = true;
        VideoBrowserActivity.goToDefaultScreen(activity);
    }
}
