/*
 * Receives either a typed result or a failure message that may be null.
 */
package app.analytics;

public interface ResultListener<T> {
    void onSuccess(T res);
    void onFailure(String errMsg);
}
