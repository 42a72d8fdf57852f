// Stand-in for Google Mobile Ads AdListener (not served): the callbacks an ad view reports to.
package com.google.android.gms.ads;

/**
 * Only the load callbacks exist here, while the library's AdListener also reports opens, closes,
 * clicks and impressions.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
