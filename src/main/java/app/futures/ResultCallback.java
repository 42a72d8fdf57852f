/*
 * Receives either the value or the failure of an asynchronous computation.
 */
package app.futures;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
