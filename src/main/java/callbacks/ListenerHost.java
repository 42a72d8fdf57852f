/*
 * The nested listener receives the host itself, so one listener can serve several pages.
 */
package callbacks;

/**
 * A pager page that takes part in app indexing.
 */
public interface ListenerHost {
    void setIndexingListener(CompletionListener listener);

    void requestAppIndexing();

    /**
     * Told by a page when its content has loaded.
     */
    interface CompletionListener {
        void onComplete(ListenerHost host);
    }
}
