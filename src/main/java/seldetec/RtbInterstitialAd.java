/*
 * Interstitial ad contract over RTBDSPAdProtocol that adds a delegate setter and a show method
 * taking an activity and returning a boolean.
 */
package seldetec;

import android.app.Activity;

import com.rtb.sdk.protocols.RTBDSPAdProtocol;
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate;

public interface RtbInterstitialAd  extends RTBDSPAdProtocol {

    boolean show(Activity validActivity);

    void setAdDelegate(RTBDSPInterstitialDelegate delegate);

}
