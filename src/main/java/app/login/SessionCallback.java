/*
 * Receives the session-info result. On success it fetches the user with a UserCallback that has no
 * link token. On failure it replaces the fragment's content with MvpdSelectorFragment and hides
 * the login dialog.
 */
package app.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.milefen.android.R;
import com.milefen.android.androidtv.AndroidTVOobeFragment;

import app.analytics.ServerApi;
import app.analytics.ThreadedResultListener;

public class SessionCallback extends ThreadedResultListener {
    public final AndroidTVOobeFragment fragment;

    public SessionCallback(AndroidTVOobeFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void handleResult(Object o) {
      // With a null link token, UserCallback skips its link-token analytics step.
      ServerApi.fetchUser(new UserCallback(fragment, null));
    }

    @Override
    public void handleFailure(String errorMessage) {
      // The container is emptied before the child transaction adds MvpdSelectorFragment. commit()
      // applies the transaction asynchronously.
      fragment.fragmentContainer.removeAllViews();
      FragmentManager fragmentManager = fragment.getChildFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, new MvpdSelectorFragment());
      ft.commit();

      fragment.loginDialog.hide();
    }
}
