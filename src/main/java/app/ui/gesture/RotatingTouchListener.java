/*
 * Turns drag gestures into a two-dimensional offset whose axes are rotated by the latest yaw from
 * an orientation tracker. Touch events go to a GestureDetector, which calls back into this
 * listener. onDown records the touch point, each onScroll rotates the movement since that point
 * into the offset and reports it, and taps are forwarded to the callback. The angle is written by
 * setAngle and read by onScroll.
 */
package app.ui.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class RotatingTouchListener extends
        GestureDetector.SimpleOnGestureListener   implements View.OnTouchListener, OrientationTracker.Listener{

    public interface RotationCallback {
        public boolean onSingleTapUp(MotionEvent e);
        public void onOffsetChanged(PointF offset);
    }

    private final RotationCallback callback;
    private final float pixelsPerUnit;
    private final GestureDetector gestureDetector;
    private final PointF lastTouch = new PointF();
    private final PointF offset = new PointF();
    /**
     * Radians; starts at pi until the first orientation update replaces it.
     */
    private volatile float angle;

    public RotatingTouchListener(Context context, RotationCallback callback, float pixelsPerUnit) {
        this.callback = callback;
        this.pixelsPerUnit = pixelsPerUnit;
        this.gestureDetector = new GestureDetector(context, this);
        this.angle = (float) Math.PI;
    }

    @Override
	public void setAngle(float[] pos, float yaw) {
        // Stores the negated yaw; the position array is ignored.
        this.angle = -yaw;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        lastTouch.set(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        // Movement is measured from the previous event rather than taken from distanceX or
        // distanceY, then scaled to units.
        float shiftX = (e2.getX() - lastTouch.x) / pixelsPerUnit;
        float shiftY = (e2.getY() - lastTouch.y) / pixelsPerUnit;
        lastTouch.set(e2.getX(), e2.getY());
        // read the volatile angle once so cos and sin agree
        double currentAngle = angle;
        float cosAngle = (float) Math.cos(currentAngle);
        float sinAngle = (float) Math.sin(currentAngle);
        // Rotates the shift by the angle. At the start angle pi, cos is -1 and sin about 0, so a
        // 10 px drag right with 10 px per unit adds 1 to offset.x and leaves offset.y unchanged.
        offset.x -= cosAngle * shiftX - sinAngle * shiftY;
        offset.y += sinAngle * shiftX + cosAngle * shiftY;

        // keep the vertical offset within [-45, 45]
        if (offset.y > 45){
        	offset.y = 45;
        } else if (offset.y < -45){
        	offset.y = -45;
        }
        // Passes the listener's own PointF, which later scrolls keep changing.
        callback.onOffsetChanged(offset);

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return callback.onSingleTapUp(e);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
