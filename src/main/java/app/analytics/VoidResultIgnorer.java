/*
 * Void listener whose success and failure calls do nothing.
 */
package app.analytics;

public final class VoidResultIgnorer implements ResultListener<Void> {
    @Override
    public void onSuccess(Void res) { }

    @Override
    public void onFailure(String errMsg) { }
}
