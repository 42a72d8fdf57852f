/*
 * Starts the given AsyncTask when a Handler runs it; any exception from execute, such as a second
 * start of the same task, is swallowed.
 */
package app.loader;

import android.os.AsyncTask;

class ExecuteTaskRunnable implements Runnable {
    final JsonCallback callback;
    final AsyncTask task;

    ExecuteTaskRunnable(JsonCallback callback, AsyncTask task) {
        this.callback = callback;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.execute(new Void[0]);
        } catch (Exception ignore) {

        }
    }
}
