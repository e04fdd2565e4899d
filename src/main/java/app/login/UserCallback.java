/*
 * Receives the fetched user. It identifies the user and logs their plan to analytics, logs the
 * link event once, reports the link token when one was given, and then fetches favorite channels
 * for FavoritesCallback. A failure shows a toast and hides the login dialog.
 */
package app.login;

import android.widget.Toast;

import com.obtera.milefen.common.model.User;
import com.milefen.android.androidtv.AndroidTVOobeFragment;

import app.analytics.Analytics;
import app.analytics.ThreadedResultListener;
import app.guide.TvDataStore;

public class UserCallback extends ThreadedResultListener {
    public final AndroidTVOobeFragment fragment;
    public final String linkToken;

    public UserCallback(AndroidTVOobeFragment fragment, String linkToken) {
      this.fragment = fragment;
      this.linkToken = linkToken;
    }

    @Override
    public void handleResult(Object o) {
      User user = (User) o;

      // A null user ends the chain here: favorites are not fetched and the login dialog is left as
      // it is.
      if (user != null) {
        Analytics.identifyUser(user.getUserId(), user.getEmail());
        Analytics.logDvrPlan(user.isHasDvrPlan(), user.isTrialUsed(), user.getPlanId());
        // loaded is set by BeginLinkTask and reset here, so "tv_linked" is logged once per
        // completed link.
        if (fragment.loaded) {
          Analytics.logEvent("tv_linked", null);
          fragment.loaded = false;
        }
        // Null when the callback comes from SessionCallback.
        if (linkToken != null) {
          Analytics.onMvpdAssociated(linkToken);
        }

        TvDataStore.fetchFavoriteChannels(new FavoritesCallback(this, user));
      }
    }

    @Override
    public void handleFailure(String errorMessage) {
      Toast.makeText(fragment.getActivity(), "Error fetching user - please close the app and reopen", Toast.LENGTH_SHORT).show();
      fragment.loginDialog.hide();
    }
}
