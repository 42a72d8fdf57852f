package primitives;

import com.google.common.base.Preconditions;

/**
 * Static utility methods pertaining to {@code long} primitives.
 */
public abstract class Longs {

    /**
     * Returns a hash code for {@code value}; equal to the result of invoking
     * {@code ((Long) value).hashCode()}.
     *
     * @param value a {@code long} value
     * @return a hash code for the value
     */
    public static int hashCode(long value) {
        // XOR folds the high 32 bits into the low 32, matching Long.hashCode(), e.g. 1L << 32
        // hashes to 1.
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Compares the two specified {@code long} values. The sign of the value
     * returned is the same as that of {@code ((Long) a).compareTo(b)}.
     *
     * @param a the first {@code long} to compare
     * @param b the second {@code long} to compare
     * @return a negative value if {@code a} is less than {@code b}; a positive
     * value if {@code a} is greater than {@code b}; or zero if they are equal
     */
    public static int compare(long a, long b) {
        // Explicit comparisons avoid the overflow of a - b and return exactly -1, 0 or 1.
        return (a < b) ? -1 : ((a > b) ? 1 : 0);
    }

    /**
     * Returns the greatest value present in {@code array}.
     *
     * @param array a <i>nonempty</i> array of {@code long} values
     * @return the value present in {@code array} that is greater than or equal to
     * every other value in the array
     * @throws IllegalArgumentException if {@code array} is empty
     */
    public static long max(long... array) {
        // An empty array throws IllegalArgumentException, and a null array throws
        // NullPointerException.
        Preconditions.checkArgument(array.length > 0);
        // Seeding from the first element lets the loop start at index 1 and handles all-negative
        // arrays.
        long max = array[0];
        for (int i = 1; i < array.length; i++) {
            if (array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }
}
