/*
 * Links the device to an account from a background thread. A blocking request fetches a link code,
 * and a LinkCodeDisplayTask is posted to show it. The same thread then polls FirebaseRestAuth with
 * that code until a credential appears, the fragment stops being visible, or the attempts run out.
 * It posts BeginLinkTask on success and NoOpTask on timeout. A failed code request posts an error
 * screen instead.
 */
package app.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milefen.android.R;
import com.milefen.android.androidtv.AndroidTVOobeFragment;
import com.milefen.android.androidtv.FirebaseRestAuth;

import app.analytics.Analytics;
import app.analytics.ServerApi;
import app.analytics.ResultListener;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

public class LinkAccountTask implements Runnable {
    public final AndroidTVOobeFragment fragment;

    public LinkAccountTask(AndroidTVOobeFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void run() {
      ResultListener callback = new ResultListener() {
        @Override
        public void onSuccess(Object o) {
          // The scalars converter yields the raw response body as this string.
          String linkCode = (String) o;

          LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
          final View linkView = inflater.inflate(R.layout.link_account, null, false);

          ImageView qrImageView = linkView.findViewById(R.id.qr_code);

          // Display is posted to the UI thread while this thread goes on polling.
          fragment.getActivity().runOnUiThread(new LinkCodeDisplayTask(
              LinkAccountTask.this, linkView, linkCode, qrImageView));

          String credential = null;

          AtomicBoolean connected = new AtomicBoolean(false);
          int attempts = 0;
          // Polls at most 120 times with a 5-second sleep after each miss, about ten minutes in
          // all, and stops early once the fragment is no longer visible.
          for (; fragment.isVisible() && attempts < 120; ++attempts) {
            FirebaseRestAuth auth = FirebaseRestAuth.getInstance(fragment.getActivity());
            credential = auth.fetchIdToken(linkCode);
            if (credential == null) {
              // TODO - maybe check for revoked here?
              try {
                Thread.sleep(5000);
              } catch (InterruptedException e) {
                // An interrupt only cuts one sleep short; polling continues.
                e.printStackTrace();
              }
            } else {
              break;
            }
          }

          // A credential found on attempt k breaks out with attempts at k, below 120. If the
          // fragment was hidden first, credential is null and attempts is below 120, so nothing is
          // posted.
          if (credential != null) {
            fragment.getActivity().runOnUiThread(new BeginLinkTask(LinkAccountTask.this));
          } else if (fragment.getActivity() != null && attempts >= 120) {
            fragment.getActivity().runOnUiThread(new NoOpTask(LinkAccountTask.this));
          }
        }

        @Override
        public void onFailure(String errorMessage) {
          fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
              final View linkView = inflater.inflate(R.layout.link_account, null, false);
              fragment.fragmentContainer.removeAllViews();
              fragment.fragmentContainer.addView(linkView);

              TextView linkCodeView = linkView.findViewById(R.id.link_code);
              linkCodeView.setText(R.string.error);
              Analytics.logEvent("tv_link_timeout", null);
            }
          });
        }
      };

      try {
        // execute() blocks, which is why this task must run off the UI thread, as
        // OobeAuthCheckTask arranges.
        Response<String> response = ServerApi.service.createExternalToken().execute();
        if (response.isSuccessful()) {
          callback.onSuccess(response.body());
        } else {
          // If reading the error body throws IOException, the catch below reports that exception's
          // message instead.
          callback.onFailure(response.errorBody().string());
        }
      } catch (IOException e) {
        callback.onFailure(e.getLocalizedMessage());
      }
    }
}
