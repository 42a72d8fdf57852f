package tracking;

import viewability.ViewabilitySource;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A parent class that houses all the shared 'viewability' code
 */
public abstract class ViewabilityTracker extends PixelTracker {

    // the timer used to track elapsed time
    private Timer timer;

    // our viewability states
    private ArrayList states = new ArrayList();

    // our source of viewability data
    private ViewabilitySource viewabilitySource;

    // our last tick time
    private long lastTickMillis;
    
    private static final String TAG = "h";
    
    /**
     * Creates a viewability tracker with a source of pixels and some parameters
     * @param pixels The pixels to track
     * @param params Parameters to be passed to the link
     */
    public ViewabilityTracker(PixelSource pixels, Map params) {
        super(pixels, params);
        initStates();
    }

    // populates our list of states with pixels from the source
    private synchronized void initStates() {
        for(Pixel pixel : (List<Pixel>) getPixels()) {
            if(pixel instanceof ViewablePixel) {
                ViewablePixel vPixel = (ViewablePixel)pixel;
                this.states.add(new ViewabilityState(vPixel));
            }
        }
    }

    // update our viewability for the given percent
    private synchronized void updateStates(boolean viewable, double percent) {
        // A not-viewable reading counts as 0 percent, which resets every state whose threshold is
        // above 0.
        double p = viewable ? percent : 0;

        if(this.states.size() > 0) {
            // Read once per update so every state gets the same interval. The first tick after
            // start() gives -1, which resets all states.
            long millis            = elapsedMillis();
            ArrayList completeList = new ArrayList();

            for(ViewabilityState state : (ArrayList<ViewabilityState>) this.states) {
                if(checkViewable(state, p, millis)) {
                    completeList.add(state);
                }
            }

            // Completed states are removed after the loop, not during it, so each state fires once
            // and then leaves the list.
            this.states.removeAll(completeList);
        }
    }
    
    // -------------------------------
    // timer functions
    // -------------------------------

    // starts the timer
    private void startTimer() {
        if(this.timer == null) {

            this.timer = new Timer();
            // Ticks every 250 ms from the first moment, on the Timer's own background thread.
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTick();
                }
            }, 0, 250);
        }
    }

    // stops the timer
    private void stopTimer() {
        if(this.timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and the next
            // startTimer() creates a new one.
            this.timer.cancel();
            this.timer = null;
        }
    }
    
    // -------------------------------
    // data listeners
    // -------------------------------
    
    // called when the timer ticks
    private void onTick() {
        ViewabilitySource source = this.viewabilitySource;
        // Ticks before setSource() do nothing and do not advance lastTickMillis.
        if(source == null) {
            return;
        }

        updateStates(source.isViewable(), source.getViewablePercent());
    }

    // determines whether a given viewability state should fire or not
    private boolean checkViewable(ViewabilityState state, double percent, long millis) {
        // time accumulates while the pixel is visible enough; otherwise the state starts over
        if(percent >= state.getPercent() && millis >= 0) {

            // Time only accumulates across consecutive qualifying ticks, e.g. a 50% threshold with
            // a 2000 ms duration needs about eight 250 ms ticks in a row. One reading below the
            // threshold starts it over.
            state.addElapsed(millis);

            if(state.isViewable()) {
                Logger.getInstance().log(TAG, "Viewability criteria reached for " + "pixel '" + state.getName() + "' " + "after " + state.getElapsed() + " ms");

                // The state counts as complete and is dropped even if fire() skips a pixel that
                // has already been removed.
                fire(state.getPixel(), getCallbackParams(state.getPixel()), getParams(state.getPixel()));

                return true;
            }
        } else {
            state.reset();
        }

        return false;
    }

    // ------------------------
    //  api
    // ------------------------
    
    /**
     * Stops watching viewability
     */
    public void stop() {
        stopTimer();
    }

    /**
     * Starts viewability tracking
     */
    public void start() {
        // Clears the source and the last tick, so setSource() is needed after every start().
        // Calling start() while the timer runs keeps the existing timer.
        this.viewabilitySource = null;
        this.lastTickMillis = -1;
        startTimer();
    }

    /**
     * Sets up the source for viewability data
     * @param viewabilitySource The source for viewability data
     */
    public void setSource(ViewabilitySource viewabilitySource) {
        this.viewabilitySource = viewabilitySource;
    }

    // returns the number of milliseconds since we last checked
    protected long elapsedMillis() {
        long currentTick = System.currentTimeMillis();
        // -1 means there was no previous tick. This uses wall-clock time, so a clock set backwards
        // yields a negative interval, which checkViewable treats as a miss.
        long result = -1;

        if(this.lastTickMillis != -1) {
            result = currentTick - this.lastTickMillis;
        }

        this.lastTickMillis = currentTick;
        return result;
    }

    // parameters for a given pixel; empty by default
    public Map getParams(ViewablePixel pixel) {
        // Returns a new empty map on every call; subclasses may override it.
        return new HashMap();
    }
    
    /**
     * Gets the parameters for the callback
     * @param pixel The pixel
     * @return The parameters
     */
    public abstract Map getCallbackParams(ViewablePixel pixel);
            
    
    /**
     * Represents the state of a given viewability pixel
     */
    protected class ViewabilityState {

        // our id is a random long
        private long id;
        
        // our viewability pixel
        private ViewablePixel pixel;

        // number of milliseconds we've seen so far
        private long elapsedMs;
        
        /**
         * Creates a viewability state from pixel data
         * @param pixel The pixel data
         */
        public ViewabilityState(ViewablePixel pixel) {
            // With random ids, two states for the same pixel are, in practice, never equal.
            // removeAll in updateStates relies on this to drop only the completed instances.
            this.id    = new Random().nextLong();
            this.pixel = pixel;
            reset();
        }

        /**
         * The percent that needs to be visible
         * @return The percent that needs to be visible
         */
        public double getPercent() {
            return this.pixel.getPercent();
        }
        
        /**
         * The number of milliseconds observed so far
         * @return The number of milliseconds observed so far
         */
        public long getElapsed() {
            return this.elapsedMs;
        }
        
        /**
         * How long its needs to be visible at the criteria percent
         * @return How long its needs to be visible at the criteria percent
         */
        public long getDuration() {
            return this.pixel.getDuration();
        }
        
        /**
         * Gets the pixel
         * @return The pixel
         */
        public ViewablePixel getPixel() {
            return this.pixel;
        }
        
        /**
         * The name of the pixel
         * @return The name of the pixel
         */
        public String getName() {
            return this.pixel.getEventName();
        }
        
        // states are equal when their ids are
        @Override
        public boolean equals(Object right) {
            if(this == right) {
                return true;
            }
            
            if(!(right instanceof ViewabilityState)) {
                return false;
            }
            
            ViewabilityState right2 = (ViewabilityState)right;
            
            return this.id == right2.id;
        }
        
        /**
         * Adds an amount of elapsed time in milliseconds to the state
         * @param elapsed The elapsed time
         */
        public void addElapsed(long elapsed) {
            this.elapsedMs = this.elapsedMs + elapsed;
        }
        
        /**
         * Returns true if the state shows enough time observed, false otherwise
         * @return True if enough time observed, false otherwise
         */
        public boolean isViewable() {
            // A duration of 0 or less is met on the first qualifying tick.
            return this.elapsedMs >= getDuration();
        }
        
        /**
         * Resets the state to zero
         */
        public void reset() {
            this.elapsedMs = 0;
        }
        
        // hash derived from the id
        @Override
        public int hashCode() {
            long id = this.id;
            // Uses the same fold as Long.hashCode(), keeping the hash consistent with equals on
            // id.
            return (int) (id ^ (id >>> 32));
        }
    }

}
