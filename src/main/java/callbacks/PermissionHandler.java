/*
 * Takes the same three arguments as the activity's permission result callback.
 */
package callbacks;

/**
 * A pager page that is handed the results of a runtime permission request.
 */
public interface PermissionHandler {
    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
