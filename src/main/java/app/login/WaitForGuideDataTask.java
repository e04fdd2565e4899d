/*
 * Blocks its thread in a loop that sleeps 250 ms between checks. It reads videoCompleted on
 * owner.owner.fragment and the episodes in TvDataStore. Once both are ready, it posts onDismiss
 * and the hiding of loginDialog to the handler and returns. The hosting activity must implement
 * ScreenListener.
 */
package app.login;

import android.app.Activity;
import android.os.Handler;

import com.obtera.milefen.common.model.Episode;

import app.guide.TvDataStore;

import java.util.SortedSet;

/**
 * Polls every 250 ms, with no time limit, until the video is done and at least one channel has
 * episodes. It then dismisses the login on the handler's thread.
 */
public class WaitForGuideDataTask implements Runnable {
    public final FavoritesCallback owner;
    public final Handler handler;

    public WaitForGuideDataTask(FavoritesCallback owner, Handler handler) {
      this.owner = owner;
      this.handler = handler;
    }

    @Override
    public void run() {
      // Recomputed on each pass, so only one pass with both conditions true ends the loop.
      boolean loadedChannels = false;

      while (true) {
        // Nothing is checked until videoCompleted is true.
        if (owner.owner.fragment.videoCompleted) {
          loadedChannels = false;
          // initialized is read with get() on every pass, since TvDataStore is filled elsewhere.
          if (TvDataStore.initialized.get()) {
            // initialized alone is not enough: at least one channel must have episodes.
            for (SortedSet<Episode> programs : TvDataStore.episodesByChannel.values()) {
              if (!programs.isEmpty()) {
                loadedChannels = true;
                break;
              }
            }
          }

          if (loadedChannels) {
            // The activity is read at the moment of dismissal, not when the task was made.
            final Activity activity = owner.owner.fragment.getActivity();
            // If the fragment is detached, nothing is posted, but the loop still ends.
            if (activity != null) {
              // The dismissal runs on the handler's thread; this loop returns right after posting.
              handler.post(new Runnable() {
                @Override
                public void run() {
                  ((ScreenListener) activity).onDismiss();
                  // The dialog is hidden after onDismiss has switched the screen.
                  owner.owner.fragment.loginDialog.hide();
                }
              });
            }
            return;
          }
        }

        try {
          // Sleeping between checks keeps the loop from spinning; the wait has no upper bound.
          Thread.sleep(250);
        } catch (InterruptedException e) {
          e.printStackTrace();
          // An interrupt stops the polling.
          return;
        }
      }
    }
}
