package primitives;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

// Static utility methods pertaining to {@code int} primitives.
public abstract class Ints extends IntsBase {

    /**
     * Returns the {@code int} value that is equal to {@code value}, if possible.
     *
     * @param value any {@code long} value
     * @return the {@code int} value that equals {@code value}
     * @throws IllegalArgumentException if {@code value} is greater than {@link
     *                                  Integer#MAX_VALUE} or less than {@link Integer#MIN_VALUE}
     */
    public static int checkedCast(long value) {
        // Narrowing keeps the low 32 bits. Comparing the result back against the long catches any
        // value that changed, e.g. 2^31 becomes Integer.MIN_VALUE and fails the check.
        int result = (int) value;
        Preconditions.checkArgument(result == value, "Out of range: %s", value);
        return result;
    }

    /**
     * Compares the two specified {@code int} values. The sign of the value
     * returned is the same as that of {@code ((Integer) a).compareTo(b)}.
     *
     * @param a the first {@code int} to compare
     * @param b the second {@code int} to compare
     * @return a negative value if {@code a} is less than {@code b}; a positive
     * value if {@code a} is greater than {@code b}; or zero if they are equal
     */
    public static int compare(int a, int b) {
        // Explicit comparisons avoid a - b, which overflows for values far apart such as
        // Integer.MIN_VALUE and 1.
        return (a < b) ? -1 : ((a > b) ? 1 : 0);
    }

    /**
     * Forces the supplied {@code value} to be within a specified range.
     * Specifically:
     *
     * <ul>
     * <li>If {@code value} is less than {@code min}, {@code min} is returned
     * <li>If {@code value} is greater than {@code max}, {@code max} is returned
     * <li>Otherwise, {@code value} is returned
     * </ul>
     */
    public static int constrainToRange(int value, int min, int max) {
        // Throws IllegalArgumentException when min > max, before any clamping. When min == max,
        // that value is always returned.
        Preconditions.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in
     * {@code array}.
     *
     * @param array  an array of {@code int} values, possibly empty
     * @param target a primitive {@code int} value
     * @return the least index {@code i} for which {@code array[i] == target}, or
     * {@code -1} if no such index exists.
     */
    public static int indexOf(int[] array, int target) {
        // An empty array returns -1. A null array throws NullPointerException when its length is
        // read.
        return indexOf(array, target, 0, array.length);
    }

    // Searches the range [start, end) of the array.
    private static int indexOf(int[] array, int target, int start, int end) {
        // Scans forward from start, so the least index wins when the target appears more than
        // once.
        for (int i = start; i < end; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the {@code int} nearest in value to {@code value}.
     *
     * @param value any {@code long} value
     * @return the same value cast to {@code int} if it is in the range of the
     * {@code int} type, {@link Integer#MAX_VALUE} if it is too large,
     * or {@link Integer#MIN_VALUE} if it is too small
     */
    public static int saturatedCast(long value) {
        // Out-of-range values clamp instead of wrapping, e.g. 3_000_000_000L gives
        // Integer.MAX_VALUE.
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * Converts a collection of numbers to a primitive {@code int} array.
     *
     * @param collection a collection of non-null numbers
     * @return an array containing the same values, in the same order
     */
    public static int[] toArray(Collection collection) {
        if (collection instanceof IntArrayList) {
            IntArrayList intArrayList = (IntArrayList) collection;
            throw null;
        }

        // Copying to an array first takes a single snapshot of the collection, in its iteration
        // order.
        Object[] boxedArray = collection.toArray();
        int len = boxedArray.length;
        int[] array = new int[len];
        for (int i = 0; i < len; i++) {
            // A null element throws NullPointerException. Other Number types go through their own
            // intValue(), with no range check here.
            array[i] = ((Number) Preconditions.checkNotNull(boxedArray[i])).intValue();
        }
        return array;
    }

    private static abstract class IntArrayList extends AbstractList implements RandomAccess, Serializable {
        private static final long serialVersionUID = 0;
    }
}
