/*
 * Holds process-wide state as public static fields that other code reads and writes, and keeps a
 * static reference to the running instance, set in the constructor and again in onCreate. onCreate
 * works out the lowercase country code and chooses the clock format from the system setting and
 * the clock_mode preference. Small helpers convert dp to pixels, detect right-to-left locales with
 * a cached result, check whether a package is installed, and create the GcmService on first
 * request.
 */
package com.melvibex.football.base.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.util.AdManager;

import app.billing.impl.GcmImplementation;
import app.billing.impl.GcmService;

import java.util.Locale;

public class FootballApplication extends Application {

    public static boolean debugFlagD;
    public static boolean debugFlagE;
    public static boolean connectionWarningShown;
    public static boolean skipScrollListener;
    public static boolean debugFlagJ;
    public static boolean debugFlagN;
    public static boolean debugFlagO;
    public static FootballApplication instance;
    public static boolean defaultLocaleRtl;
    public static boolean defaultLocaleRtlCached;
    /**
     * Both default to the 24-hour form and are set again in onCreate, so the two always change
     * together.
     */
    public static boolean use24HourClock = true;
    public static String clockPattern = "HH:mm";
    public static boolean iapInitialized;
    public static boolean iapPremium;
    public static boolean debug;
    public static boolean tokenStored;
    public static boolean offline;
    public static boolean offlineSupport;
    public static boolean adsEnabled = true;
    public static boolean isMarshmallowOrHigher;
    public String countryCode;
    public AdManager adManager = new AdManager();
    private static boolean rtlOverride;

    /**
     * Uses the system display density rather than the app's resources; with a density of 2.0, 16
     * dp gives 32 px.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Application instance
     */
    public static synchronized FootballApplication getInstance() {
        return instance;
    }

    public static boolean isRtlOverride() {
        return rtlOverride;
    }

    public static void setRtlOverride(boolean override) {
        rtlOverride = override;
    }

    /**
     * Tell if current default locale is RTL or LTR
     *
     * @return boolean
     */
    public static boolean isDefaultLocaleRtl() {
        try {
            // Once a locale check has succeeded, later calls return the stored answer and ignore
            // any later change to the default locale.
            if (defaultLocaleRtlCached) {
                return defaultLocaleRtl;
            }
            defaultLocaleRtl = isRtlLocale(Locale.getDefault());
            defaultLocaleRtlCached = true;
        } catch (Exception e) {
            // On failure nothing is cached, so the next call tries again.
            return false;
        }
        return defaultLocaleRtl;
    }

    public static boolean isRtlLocale(Locale loc) {
        // Looks only at the first character of the locale's display name: Arabic or Hebrew script
        // counts as right-to-left. An empty name makes charAt throw, which isDefaultLocaleRtl
        // turns into false.
        final int dir = Character.getDirectionality(loc.getDisplayName().charAt(0));
        return (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
    }

    public boolean isPackageInstalled(String packagename) {
        try {
            PackageManager pm = getPackageManager();
            // Success in looking up the package means it is installed; any exception, not only
            // NameNotFoundException, yields false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    public GcmService gcmService;

    public GcmService getGcmService() {
        // Created on first call and reused after that.
        if (gcmService == null) {
            gcmService = new GcmImplementation();
        }
        return gcmService;
    }

    public FootballApplication() {
        // Setting the instance here makes getInstance usable before onCreate runs.
        instance = this;
    }

    @Override
    public void onCreate() {
        // created but never executed
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        };

        instance = this;
        super.onCreate();

        try {
            // A default locale of en_US gives "us". The "en" fallback applies only when reading
            // the locale throws.
            countryCode = Locale.getDefault().getCountry().toLowerCase();
        } catch (Exception e) {
            countryCode = "en";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // clock_mode "1" (the default) follows the system setting and "2" forces 12-hour; any
        // other value gives 24-hour. For example, a 12-hour system with mode "1" gives the pattern
        // "h:mma", while a 24-hour system with mode "1" keeps "HH:mm".
        if ((!android.text.format.DateFormat.is24HourFormat(this) && prefs.getString("clock_mode", "1").equals("1")) || prefs.getString("clock_mode", "1").equals("2")) {
            use24HourClock = false;
            clockPattern = "h:mma";
        } else {
            use24HourClock = true;
            clockPattern = "HH:mm";
        }

    }


}
