/*
 * On success, if TvDataStore has no channels yet, a VideoBrowserDoneListener is registered for
 * PROGRAMS and the sync dialog stays open. If channels exist, the sync task's dialog is closed,
 * the activity is marked logged in, and it goes to the default screen. On failure the dialog is
 * closed and the activity goes to the default screen with loggedIn set to false.
 */
package app.dvr.dialog;

import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;

import com.milefen.android.mobile.VideoBrowserActivity;

public class ProgramsLoadCallback extends ThreadedResultListener<Void> {
  public final VideoBrowserActivity.SyncTask.SyncCallback parent;

  public ProgramsLoadCallback(VideoBrowserActivity.SyncTask.SyncCallback parent) {
    this.parent = parent;
  }

  @Override
  public void handleResult(Void value) {
    // no channels yet: defer until program data is loaded
    if (TvDataStore.getAllChannels().isEmpty()) {
      TvDataStore.addListener(TvDataStore.DataType.PROGRAMS, new VideoBrowserDoneListener(this));
    } else {
      parent.task.dialog.dismiss();
      VideoBrowserActivity activity = parent.task.activity;
      activity.loggedIn = true;
      VideoBrowserActivity.goToDefaultScreen(activity);
    }
  }

  @Override
  public void handleFailure(String message) {
    parent.task.dialog.dismiss();
    VideoBrowserActivity activity = parent.task.activity;
    activity.loggedIn = false;
    VideoBrowserActivity.goToDefaultScreen(activity);
  }
}
