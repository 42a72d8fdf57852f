/*
 * Bidder contract: a named bidder that loads signals for a delegate and renders a creative string
 * with extra bid info.
 */
package seldetec;

import com.rtb.sdk.RTBDSPDelegate;
import com.rtb.sdk.protocols.RTBBidderExtraInfo;

public interface RtbSignalBidder {

    void setSignalsDelegate(RTBDSPDelegate delegate);
    void loadSignals();
    String getBidderName();
    void renderCreative(String creative, RTBBidderExtraInfo extraInfo);

}
