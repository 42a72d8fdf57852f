/*
 * Timer task that, when run, passes CallbackResult.TIME_OUT to the callback held by the supplied
 * result handler.
 */
package app.timeout;

import java.util.TimerTask;

final public class TimeoutTask extends TimerTask {
    final public ResultHandler callback;

    public TimeoutTask(ResultHandler callback) {
        super();
        this.callback = callback;
    }

    @Override
    final public void run() {
        callback.callback.invoke(CallbackResult.TIME_OUT);
    }
}
