/*
 * Settles consent at once or queues a remote EU location lookup on the background handler.
 */
package app.analytics.core;

public final class ConsentCheckTask extends BackgroundTask {
    public final ConsentManager manager;

    public ConsentCheckTask(ConsentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void execute() {
        if (manager.requestState == 2) {
            return;
        }
        // Granted or GDPR-scoped consent settles at once; otherwise state 2 marks a lookup in
        // flight, so repeat checks return early.
        boolean undetermined = !ConsentManager.isConsentGranted() && !ConsentManager.isGdprScope();

        if (!undetermined) {
            manager.requestState = 1;
            manager.updateConsentState();
            manager.notifyListeners();
            return;
        }

        manager.requestState = 2;
        manager.retryCount = 0;
        SdkCore.getInstance().postOnBackgroundHandler(new ConsentRequestTask(manager));
    }
}
