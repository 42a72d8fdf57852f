/*
 * Like ResponseListener without setRetryAction, and it delivers a String.
 */
package callbacks;

/**
 * Receives the plain text loaded by JsonLoader.loadString.
 */
public interface CreativeLoadListener {
    void onPreLoad();

    void loadComplete(String content);

    void loadError();
}
