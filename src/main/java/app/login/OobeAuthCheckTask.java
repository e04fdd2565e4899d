/*
 * Chooses the first step of sign-in from whether FirebaseRestAuth returns a token. With no token,
 * it starts account linking on a new thread. With a token, it asks for session info on the UI
 * thread, which leads through SessionCallback and UserCallback to FavoritesCallback.
 */
package app.login;

import com.milefen.android.androidtv.AndroidTVOobeFragment;
import com.milefen.android.androidtv.FirebaseRestAuth;

import app.analytics.ApiResponseCallback;
import app.analytics.ServerApi;

public class OobeAuthCheckTask implements Runnable {
    public final AndroidTVOobeFragment fragment;

    public OobeAuthCheckTask(AndroidTVOobeFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void run() {
      FirebaseRestAuth auth = FirebaseRestAuth.getInstance(fragment.getActivity());
      String token = auth.fetchIdToken(null);

      if (token == null) {
        // Set to true so WaitForGuideDataTask does not keep waiting on the video after linking.
        fragment.videoCompleted = true;
        fragment.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // LinkAccountTask blocks on a network call and on polling, so it gets its own thread
            // rather than the UI thread it is started from.
            new Thread(new LinkAccountTask(fragment)).start();
          }
        });
      } else {
        fragment.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            SessionCallback sessionCallback = new SessionCallback(fragment);
            // enqueue returns at once, and SessionCallback receives the outcome.
            ServerApi.service.getSessionInfo().enqueue(new ApiResponseCallback(sessionCallback));
          }
        });
      }
    }
}
