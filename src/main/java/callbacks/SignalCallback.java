/*
 * Receives signal results: maps of signals and failures, a single BidSignals, or an exception.
 */
package callbacks;

import java.util.Map;

public interface SignalCallback {
    void onComplete(Map signals, Map failures);
    void onSuccess(BidSignals signals);
    void onFailure(Exception e);

}
