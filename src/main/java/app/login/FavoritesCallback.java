/*
 * Continues sign-in after the favorite channels have been fetched. It starts the guide data syncs,
 * then runs WaitForGuideDataTask on a new thread with a Handler bound to the current thread. On
 * failure it shows a toast and hides the owning fragment's login dialog.
 */
package app.login;

import android.os.Handler;
import android.widget.Toast;

import com.obtera.milefen.common.model.User;

import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;

public class FavoritesCallback extends ThreadedResultListener {
    public final UserCallback owner;
    public final User user;

    public FavoritesCallback(UserCallback owner, User user) {
      this.owner = owner;
      this.user = user;
    }

    @Override
    public void handleResult(Object o) {
      TvDataStore.sync(TvDataStore.DataType.PROGRAMS, false);
      // Programs always sync; recordings and series recordings sync only for users with a DVR
      // plan.
      if (user.isHasDvrPlan()) {
        TvDataStore.sync(TvDataStore.DataType.RECORDINGS, true);
        TvDataStore.sync(TvDataStore.DataType.SERIES_RECORDINGS, true);
      }

      // Created here so WaitForGuideDataTask can post the dismissal back to this thread, which
      // must have a Looper.
      Handler handler = new Handler();
      new Thread(new WaitForGuideDataTask(this, handler)).start();
    }

    @Override
    public void handleFailure(String errorMessage) {
      Toast.makeText(owner.fragment.getActivity(), "Error fetching favorites - please close the app and reopen", Toast.LENGTH_SHORT).show();
      // Hiding the dialog leaves the user on the fragment with the error toast; nothing here
      // retries.
      owner.fragment.loginDialog.hide();
    }
}
