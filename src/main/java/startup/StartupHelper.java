/*
 * Passes the activity to MobileAds.initialize, which starts the ads SDK; no completion listener is
 * given.
 */
package startup;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Start-up work of the main screen: initialises the ad SDK once the activity exists.
 */
public class StartupHelper {
    public static void initialize(Activity activity) {
        MobileAds.initialize(activity);
    }
}
