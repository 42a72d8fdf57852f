/*
 * Holds at most one wake lock in a static field that keeps the screen fully on. acquireWakeLock
 * releases any previous lock before taking a new one without a timeout. releaseWakeLock releases
 * and forgets it. Both methods swallow every exception.
 */
package app.util;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockManager {

    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context applicationContext) {
        try {
            // Releasing first stops a second call from leaking the earlier lock, which the field
            // is about to overwrite.
            if (wakeLock != null) wakeLock.release();

            PowerManager pm = (PowerManager) applicationContext.getSystemService(applicationContext.POWER_SERVICE);

            // The flags keep screen and keyboard bright, turn the screen on when acquired, and
            // keep it on briefly after release.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock");

            wakeLock.acquire();

        } catch (Exception e) {}
    }


    public static void releaseWakeLock() {
        try {
            if (wakeLock != null) wakeLock.release();

            // Cleared so a later acquire does not release this lock a second time.
            wakeLock = null;

        } catch (Exception e) {}
    }
}
