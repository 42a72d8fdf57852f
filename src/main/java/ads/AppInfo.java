/*
 * Caches one application-wide record of the app's package name, display label and version name,
 * read once from the Android PackageManager. The first call to getInstance builds it, and every
 * later call returns that same object whatever context is passed.
 */
package ads;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    private static AppInfo instance;
    
    private String packageName;
    private String appName;
    private String versionName;
    
    /**
     * Each lookup falls back to "(unknown)" on its own, so a failed label lookup does not stop the
     * version lookup.
     */
    private AppInfo(Context context) {
        this.packageName = context.getApplicationContext().getPackageName();
        
        try {
            PackageManager packageManager = context.getPackageManager();
            // getApplicationLabel returns a CharSequence; the cast assumes the label is a String.
            appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            appName = "(unknown)";
        }

        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "(unknown)";
        }
    }
    
    /**
     * Synchronized so two threads cannot both see null and build two instances; only the first
     * caller's context is used.
     */
    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) instance = new AppInfo(context);
        return instance;
    }
    
    public String getAppName() {
        return this.appName;
    }
    
    public String getVersionName() {
        return this.versionName;
    }
    
    public String getPackageName2() {
        return this.packageName;
    }
}
