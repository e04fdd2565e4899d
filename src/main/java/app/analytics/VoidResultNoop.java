/*
 * Void listener that ignores every outcome, including failure messages.
 */
package app.analytics;

public final class VoidResultNoop implements ResultListener<Void> {
    @Override
    public void onSuccess(Void res) {
        // Noop
    }

    @Override
    public void onFailure(String errMsg) {
        // Noop
    }
}
