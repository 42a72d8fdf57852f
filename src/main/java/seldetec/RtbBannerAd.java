/*
 * Banner ad contract over RTBDSPAdProtocol that adds a size, a banner delegate and the view
 * showing the ad.
 */
package seldetec;

import android.util.Size;
import android.view.View;

import com.rtb.sdk.protocols.RTBDSPAdProtocol;
import com.rtb.sdk.protocols.RTBDSPBannerDelegate;

public interface RtbBannerAd extends RTBDSPAdProtocol {


    void setBannerSize(Size size);

    void setAdDelegate(RTBDSPBannerDelegate delegate);

    View getBannerView();
}
