/*
 * A single argument-free refresh method with no result.
 */
package callbacks;

/**
 * A screen that reloads its data on request.
 */
public interface Refreshable {
    void refresh();
}
