package tracking;

/**
 * Represents a tracking pixel
 */
public interface Pixel {
    
    /**
     * The url of the pixel
     * @return The url of the pixel
     */
    public String getUrl();
    
    /**
     * The event name of the pixel
     * @return The event name of the pixel
     */
    public String getEventName();
    
    /**
     * Determines if the pixel should only fire once
     * @return True if the pixel should not fire again
     */
    public boolean isOneShot();
}
