/*
 * Holds shared TimeInterpolator instances, created once as static finals so callers reuse them,
 * plus linear interpolation helpers for floats and ints.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

// Interpolation utilities.
public abstract class Interpolators {


    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();


    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();


    public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();


    public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();


    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    // Linear interpolation between two values.
    public static float lerp(float a, float b, float progress) {
        return a + progress * (b - a);
    }

    // Linear interpolation between two values over a sub-range of the progress, clamped outside it.
    public static float lerp(float start, float end, float progressStart, float progressEnd, float progress) {
        // Clamping before dividing means the division only runs when progressStart < progress <
        // progressEnd, so an equal or reversed range never divides by zero. Example: start 0, end
        // 100, range 0.2 to 0.6, progress 0.4 gives 0.2 / 0.4 = 0.5, so 50.
        if (progress <= progressStart) {
            return start;
        }
        if (progress >= progressEnd) {
            return end;
        }
        return lerp(start, end, (progress - progressStart) / (progressEnd - progressStart));
    }

    // Linear interpolation between two integer values.
    public static int lerp(int a, int b, float progress) {
        // Only the offset is rounded, and Math.round rounds half up: lerp(0, 10, 0.25f) gives
        // round(2.5) = 3.
        return a + Math.round(progress * (b - a));
    }
}
