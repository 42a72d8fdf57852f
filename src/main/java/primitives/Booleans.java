package primitives;

// Static utility methods pertaining to {@code boolean} primitives.
public abstract class Booleans {

    /**
     * Compares the two specified {@code boolean} values. The sort order is
     * {@code false} before {@code true}.
     *
     * @param a the first {@code boolean} to compare
     * @param b the second {@code boolean} to compare
     * @return a negative value if {@code a} is false and {@code b} is true, a
     * positive value if {@code a} is true and {@code b} is false, or
     * zero if {@code a == b}
     */
    public static int compare(boolean a, boolean b) {
        // Returns exactly -1, 0 or 1, so false sorts before true, e.g. compare(true, false) is 1.
        return (a == b) ? 0 : (a ? 1 : -1);
    }
}
