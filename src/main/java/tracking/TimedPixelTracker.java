package tracking;

import support.ConnectionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A tracker that supports timed pixels
 */
public abstract class TimedPixelTracker extends PixelTracker {

    // our copy of the timed pixels, sorted by offset
    private final ArrayList timedPixels = new ArrayList();
    
    /**
     * Creates a timed pixel tracker with a source of pixels and some parameters
     * @param pixels The pixels to track
     * @param params Parameters to be passed to the link
     */
    public TimedPixelTracker(PixelSource pixels, Map params) {
        super(pixels, params);
        // Runs once in the constructor, so only pixels present at construction are scheduled by
        // time.
        sortTimedPixels();
    }
    
    // sorts our timed pixels in ascending order of their offset
    private synchronized void sortTimedPixels() {
        // get timed pixels only
        for(Pixel pixel : (List<Pixel>) getPixels()) {
            if(pixel instanceof TimedPixel) {
                TimedPixel timedPixel = (TimedPixel)pixel;
                // Pixels with a negative offset are never scheduled by time.
                if(timedPixel.getOffset() >= 0) {
                    this.timedPixels.add(timedPixel);
                }
            }
        }

        // Ascending order lets fireDue stop at the first pixel not yet due. Collections.sort is
        // stable, so pixels with equal offsets keep their source order.
        Collections.sort(this.timedPixels, new Comparator() {
            public int compareOffsets(TimedPixel a, TimedPixel b) {
                if(a.getOffset() < b.getOffset()) {
                    return -1;
                } else if (a.getOffset() > b.getOffset()){
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(Object a, Object b) {
                return compareOffsets((TimedPixel)a, (TimedPixel)b);
            }
        });
    }

    // fires every timed pixel whose offset has been reached
    public synchronized void fireDue(long playTime, Map params) {
        if(this.timedPixels.size() <= 0) {
            return;
        }

        while(this.timedPixels.size() > 0) {

            // A playTime equal to the offset counts as due, e.g. offsets [0, 5000, 10000] at
            // playTime 5000 fire the first two.
            if(playTime < ((TimedPixel)this.timedPixels.get(0)).getOffset()) {
                break;
            }

            fire((TimedPixel)this.timedPixels.get(0), params, getParams());
            // The head is dropped even if fire() skipped it because the pixel had already been
            // removed, so each timed pixel is considered at most once.
            this.timedPixels.remove((TimedPixel)this.timedPixels.get(0));
        }
    }

    // fires the pixels registered for the given event
    public synchronized void fireFor(ConnectionEvent connEvent, Map params) {
        // The event name matched is the ConnectionEvent's toString().
        fireByEvent(connEvent.toString(), params, getParams());
    }

    /**
     * Gets the parameters for the pixel tracker
     */
    public abstract Map getParams();
}
