package tracking;

/**
 * Represents a pixel that fires based on its percent of view ability
 */
public interface ViewablePixel extends Pixel {

    /**
     * Gets the percent the pixel needs to appear
     * @return The percent the pixel needs to appear
     */
    public double getPercent();
    
    /**
     * Gets how long the pixel needs to be visible
     * @return How long the pixel needs to be visible
     */
    public long getDuration();
}
