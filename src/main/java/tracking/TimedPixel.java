package tracking;

/**
 * Represents a pixel that fires based on an offset in milliseconds
 */
public interface TimedPixel extends Pixel {
    
    /**
     * Gets the offset at which the pixel should fire in milliseconds
     * @return The offset
     */
    public long getOffset();
}
