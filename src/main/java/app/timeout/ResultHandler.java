/*
 * Wraps one Kotlin single-argument function, fixed at construction, as the callback.
 */
package app.timeout;

import kotlin.jvm.functions.Function1;

/**
 * Holds the callback that TimeoutTask reports its result to.
 */
public class ResultHandler {
    final public Function1 callback;

    public ResultHandler(Function1 callback) {
        this.callback = callback;
    }
}
