/*
 * Void listener that drops both the success and the failure.
 */
package app.analytics;

public final class VoidResultDiscarder implements ResultListener<Void> {
    @Override
    public void onSuccess(Void res) { }

    @Override
    public void onFailure(String errMsg) { }
}
