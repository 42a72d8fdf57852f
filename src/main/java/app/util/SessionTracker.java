/*
 * Counts sessions and ad-related events and accumulates session durations in the default
 * SharedPreferences of the application context. onSessionStart bumps the session and ad counters
 * and stamps two start times. onSessionPause and onSessionEnd add the time since those stamps to
 * two running lengths, count one ad view, and restamp, so the next call measures only the new
 * interval. The reset methods zero ad-side values without touching the overall session count or
 * length.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

public abstract class SessionTracker {

    /**
     * Each constant is used as a complete preference key; the names ending in PREFIX never get a
     * suffix in this class.
     */
    public static String AD_SESSION_START_KEY = "session_start_adv";
    public static String AD_SESSION_LENGTH_KEY = "session_length_adv";
    public static String SESSION_START_PREFIX = "session_start_";
    public static String SESSION_LENGTH_PREFIX = "session_length_";
    public static String AD_COUNT_KEY = "session_ad_count";
    public static String SESSION_COUNT_KEY = "session_count";
    public static String AD_VIEW_COUNT_KEY = "view_count_adv";
    public static String LOG_TAG = "SessionUtil";

    /**
     * Every getter returns 0 when its key has never been written.
     */
    public static long getAdCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return  prefs.getLong(AD_COUNT_KEY, 0);
    }

    public static long getAdSessionLength(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return  prefs.getLong(AD_SESSION_LENGTH_KEY, 0);
    }

    public static long getAdViewCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return  prefs.getLong(AD_VIEW_COUNT_KEY, 0);
    }

    public static long getSessionCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getLong(SESSION_COUNT_KEY, 0);
    }

    public static long getSessionLength(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getLong(SESSION_LENGTH_PREFIX, 0);
    }

    /**
     * The counters are written with apply, which is asynchronous; saveSessionStart then stamps
     * both start times with commit.
     */
    public static void onSessionStart(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        long sessionCount = prefs.getLong(SESSION_COUNT_KEY, 0);
        sessionCount++;
        long adCount = prefs.getLong(AD_COUNT_KEY, 0);
        adCount++;
        editor.putLong(SESSION_COUNT_KEY, sessionCount);
        editor.putLong(AD_COUNT_KEY, adCount);

        editor.apply();

        saveSessionStart(context);
    }

    public static void onSessionPause(Context context) {
        updateSessionTimes(context);
    }

    /**
     * Restamps the start times without touching any counter, so time before this call is left out
     * of the next length update.
     */
    public static void markSessionStart(final Context context) {
        saveSessionStart(context);
    }

    /**
     * Leaves the ad session length untouched; resetSessionLength clears that value together with
     * the view count.
     */
    public static void resetAdCounters(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();

        editor.putLong(AD_VIEW_COUNT_KEY, 0);
        editor.putLong(AD_COUNT_KEY, 0);
        editor.apply();
    }

    public static void resetSessionLength(final Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(AD_SESSION_LENGTH_KEY, 0);
        editor.putLong(AD_VIEW_COUNT_KEY, 0);
        // commit writes synchronously, unlike the apply used in resetAdCounters.
        editor.commit();
    }

    public static void onSessionEnd(Context context) {
        updateSessionTimes(context);
    }

    // Adds the time elapsed since the last stored start to both session lengths and counts one more ad view
    private static void updateSessionTimes(Context context){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();

            long adSessionStart = prefs.getLong(AD_SESSION_START_KEY, -1);
            long adSessionLength = prefs.getLong(SessionTracker.AD_SESSION_LENGTH_KEY, 0);
            long sessionStart = prefs.getLong(SESSION_START_PREFIX, -1);
            long sessionLength = prefs.getLong(SessionTracker.SESSION_LENGTH_PREFIX, 0);

            // A missing start (-1) is replaced by the current time, so that interval adds about
            // zero. Example: stored start 1000, now 4000 and stored length 500 give a new length
            // of 3500.
            Long adStartTime = (adSessionStart == -1) ? new Long(System.currentTimeMillis()) : adSessionStart;
            Long sessionStartTime = (sessionStart == -1) ? new Long(System.currentTimeMillis()) : sessionStart;

            editor.putLong(AD_SESSION_LENGTH_KEY,  adSessionLength + (System.currentTimeMillis() - adStartTime));

            editor.putLong(SESSION_LENGTH_PREFIX, sessionLength + (System.currentTimeMillis() - sessionStartTime));

            long adViewCount = prefs.getLong(AD_VIEW_COUNT_KEY, 0);
            editor.putLong(AD_VIEW_COUNT_KEY, adViewCount + 1);
            editor.commit();

            // Restamping prevents double counting: without it, a pause followed by an end would
            // add the same interval twice.
            saveSessionStart(context);
        } catch (Exception e){
            Log.e(LOG_TAG, "error on pause setting session stop ts " + e.getMessage());
        }

    }

    /**
     * Both interval clocks restart together after every update; the two values come from separate
     * currentTimeMillis calls, so they can differ slightly.
     */
    private static void saveSessionStart(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(SESSION_START_PREFIX, System.currentTimeMillis());
        editor.putLong(AD_SESSION_START_KEY, System.currentTimeMillis());
        editor.commit();
    }
}
