/*
 * Two outcomes a callback can report: success or time-out.
 */
package app.timeout;

public enum CallbackResult {
    SUCCESS, TIME_OUT
}
