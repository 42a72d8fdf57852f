/*
 * Reports an install result as a boxed Boolean, which can also be null.
 */
package callbacks;

public interface InstallCallback {
    void onInstalled(Boolean result);
}
