/*
 * One setter through which a page gets the FragmentCallback it reports to.
 */
package callbacks;

/**
 * A pager page that is handed its pager's FragmentCallback.
 */
public interface DataChangeListener {
    void setListener(FragmentCallback listener);
}
