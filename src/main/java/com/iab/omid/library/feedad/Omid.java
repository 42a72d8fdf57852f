package com.iab.omid.library.feedad;

import android.content.Context;

import com.iab.omid.library.feedad.internal.f_2;
import com.iab.omid.library.feedad.internal.h_2;
import com.iab.omid.library.feedad.utils.c_2;
import com.iab.omid.library.feedad.utils.e_2;
import com.iab.omid.library.feedad.utils.g_2;

/**
 * Omid SDK entry point
 */
public final class Omid {

    public static b_2 a = new b_2();

    public Omid() {
        // Throwing here means the class is never instantiated; it is used only through its static
        // members.
        throw null;
    }

    /**
     * Get version
     *
     * @return version as String
     */
    public static String getVersion() {
        return "1.4.7-Feedad";
    }

    /**
     * Activate Omid for execution
     *
     * @param context any context; its application context is used
     */
    public static void activate(Context context) {
        // Keeping the application context avoids holding on to a shorter-lived context such as an
        // Activity.
        Context applicationContext = context.getApplicationContext();
        g_2.a(applicationContext, "Application Context cannot be null");
        // The flag is set before initialising, so only the first call runs these steps. Later
        // calls do nothing.
        if (!a.a) {
            a.a = true;
            h_2.c().a(applicationContext);
            com.iab.omid.library.feedad.internal.b_2.g().a(applicationContext);
            com.iab.omid.library.feedad.utils.a_2.a(applicationContext);
            c_2.a(applicationContext);
            e_2.a(applicationContext);
            f_2.b().a(applicationContext);
            com.iab.omid.library.feedad.internal.a_2.a().a(applicationContext);
        }
    }

    /**
     * Check if Omid is active
     *
     * @return true if Omid is active, otherwise false
     */
    public static boolean isActive() {
        return a.a;
    }

    public static void updateLastActivity() {
        g_2.a();
        com.iab.omid.library.feedad.internal.a_2.a().d();
    }
}
