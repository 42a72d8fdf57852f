/*
 * A single argument-free retry action with no result.
 */
package callbacks;

/**
 * Retry action handed to a listener when a load failed for lack of a connection.
 */
public interface LoadError {
    void retry();
}
