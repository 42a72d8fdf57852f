/*
 * Declares only the listener type, which takes a position array and a yaw.
 */
package app.ui.gesture;

/**
 * Reports the device orientation to its listeners.
 */
final class OrientationTracker {

    public interface Listener {
        void setAngle(float[] pos, float yaw);
    }
}
