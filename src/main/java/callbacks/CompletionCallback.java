/*
 * A no-argument callback, used here when the language pack check ends.
 */
package callbacks;

public interface CompletionCallback {
    void onComplete();
}
