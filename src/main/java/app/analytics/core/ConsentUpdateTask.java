/*
 * Records the lookup answer as state 3 plus the EU flag, then recomputes consent state before
 * notifying listeners, so they see the new value.
 */
package app.analytics.core;

public final class ConsentUpdateTask extends BackgroundTask {
    public final ConsentManager manager;

    public final boolean inEu;

    public ConsentUpdateTask(ConsentManager manager, boolean inEu) {
        this.manager = manager;
        this.inEu = inEu;
    }

    @Override
    public final void execute() {
        manager.requestState = 3;
        manager.inEu = inEu;
        manager.updateConsentState();
        manager.notifyListeners();
    }
}
