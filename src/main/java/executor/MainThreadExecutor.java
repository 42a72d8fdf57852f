/*
 * Single-instance Executor that posts each runnable to the main thread's Looper, so it runs later
 * on the UI thread.
 */
package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
   INSTANCE;

   private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

   @Override
   public void execute(Runnable runnable) {
      mainThreadHandler.post(runnable);
   }
}
