// Stand-in for the Google Mobile Ads AdMob adapter class (not served): only the key of its network extras.
package com.google.ads.mediation.admob;

/**
 * No instance can be made and no adapter interface is implemented, unlike the library's mediation
 * adapter.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
