/*
 * A Future that can also run a listener on a given executor.
 */
package app.futures;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ExecutableFuture<T> extends Future<T> {
    void addListener(Runnable listener, Executor executor);
}
