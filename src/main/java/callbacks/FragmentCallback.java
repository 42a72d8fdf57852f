/*
 * One method that takes the reported item as an untyped Object.
 */
package callbacks;

/**
 * A pager that its pages report to.
 */
public interface FragmentCallback {
    void onItemReady(Object item);
}
