// Stand-in for the Google Mobile Ads SDK (not served): initialising it does nothing, no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here; the SDK initialises itself in the background.
     */
    public static void initialize(Context context) {
    }
}
