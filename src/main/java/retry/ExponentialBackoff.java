package retry;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A basic exponential implementation to be used to determine wait delay until attempt.
 */
public class ExponentialBackoff {

    private long minDelay = 100L;
    private long maxDelay = 10000L;
    private int multiplier = 2;
    private double jitter;
    private int attempt;

    /**
     * Calculate the next delay based on attempts made.
     * This method will also increase the attempt counter for the following run.
     *
     * @return time in ms to wait until next attempt
     */
    public long nextDelay() {
        // The post-increment means the first call uses exponent 0. With the defaults, delays run
        // 100, 200, 400, …, 6400, then 12800, which is capped to 10000. BigInteger avoids long
        // overflow at high attempt counts.
        BigInteger factor = BigInteger.valueOf(multiplier)
                .pow(attempt++);
        BigInteger next = BigInteger.valueOf(minDelay)
                .multiply(factor);

        if (jitter != 0) {
            // add/subtract jitter
            double rand = Math.random();
            // The same rand sets both size and sign. With next 400, jitter 0.1 and rand 0.37, jit
            // is 14 and floor(3.7) = 3 is odd, so the result is 414.
            BigInteger jit = BigDecimal.valueOf(rand)
                    .multiply(BigDecimal.valueOf(jitter))
                    .multiply(new BigDecimal(next))
                    .toBigInteger();
            int r = (int) Math.floor(rand * 10);
            next = (r & 1) == 0 ? next.subtract(jit) : next.add(jit);
        }

        // The cap is applied after jitter, so the result never exceeds maxDelay. Subtracted jitter
        // can take it below minDelay.
        BigInteger max = BigInteger.valueOf(maxDelay);
        return next.min(max).longValue();
    }

    public int getAttempt() {
        return attempt;
    }

    /**
     * Reset the attempt counter to 0
     */
    public void reset() {
        // Only the counter resets; delay, multiplier and jitter settings are kept.
        this.attempt = 0;
    }

    /**
     * @param jitter percent as value between 0 and 1 of possible jitter to be added or subtracted from the calculated delay. Set to 0 to skip
     * @return this
     */
    public ExponentialBackoff setJitter(double jitter) {
        this.jitter = jitter;
        return this;
    }

    /**
     * @param maxDelay in ms
     * @return this
     */
    public ExponentialBackoff setMaxDelay(long maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    /**
     * @param minDelay in ms
     * @return this
     */
    public ExponentialBackoff setMinDelay(long minDelay) {
        this.minDelay = minDelay;
        return this;
    }
}
