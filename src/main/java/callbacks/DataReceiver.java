/*
 * Two argument-free notifications, one for being shown and one for being hidden.
 */
package callbacks;

/**
 * A pager page that is told when it is shown or hidden.
 */
public interface DataReceiver {
    void onVisible();

    void onHidden();
}
