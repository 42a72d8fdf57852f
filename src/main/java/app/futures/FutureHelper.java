/*
 * Delivers a future's outcome to a ResultCallback. addCallback wraps the future and the callback
 * in a CallbackRunnable and registers it as the future's listener, and when it runs it reads the
 * finished result through getDone.
 */
package app.futures;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class FutureHelper extends FutureBase {

    private static final class CallbackRunnable implements Runnable {

        final Future future;
        final ResultCallback callback;

        @Override
        public void run() {
            Object result;
            try {
                result = getDone(future);
            } catch (ExecutionException e) {
                // The failure passed on is the cause, not the ExecutionException wrapper.
                callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                callback.onFailure(e);
                return;
            }
            // onSuccess runs outside the try, so an exception it throws is not turned into
            // onFailure.
            callback.onSuccess(result);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(callback).toString();
        }

        CallbackRunnable(Future future, ResultCallback callback) {
            this.future = future;
            this.callback = callback;
        }
    }

    public static void addCallback(ExecutableFuture<?> future, ResultCallback callback, Executor executor) {
        Preconditions.checkNotNull(callback);
        CallbackRunnable callbackRunnable = new CallbackRunnable(future, callback);
        future.addListener(callbackRunnable, executor);
    }

    public static Object getDone(Future future) throws ExecutionException {
        // The wait cannot block, because a future that is not yet done fails this check with
        // IllegalStateException.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }
}
