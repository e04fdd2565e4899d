/*
 * Runs on the UI thread once the link code has produced a credential. It marks the fragment as
 * loaded, which UserCallback reads to log the link event once, then requests session info
 * asynchronously.
 */
package app.login;

import app.analytics.ApiResponseCallback;
import app.analytics.ServerApi;

public class BeginLinkTask implements Runnable {
    public final LinkAccountTask owner;

    public BeginLinkTask(LinkAccountTask owner) {
      this.owner = owner;
    }

    @Override
    public void run() {
      owner.fragment.loaded = true;
      SessionCallback callback = new SessionCallback(owner.fragment);
      ServerApi.service.getSessionInfo().enqueue(new ApiResponseCallback(callback));
    }
}
