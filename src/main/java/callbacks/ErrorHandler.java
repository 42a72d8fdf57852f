/*
 * A single argument-free reload method with no result.
 */
package callbacks;

/**
 * A screen that loads its content again when the user asks to retry.
 */
public interface ErrorHandler {
    void reload();
}
