package callbacks;

/**
 * The bid signals a SignalCallback receives on success.
 */
public final class BidSignals {
}
