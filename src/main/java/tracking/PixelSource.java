package tracking;

import java.util.List;

/**
 * An abstraction of a thing that gives a list of pixels
 */
public interface PixelSource {
    
    /**
     * Gets the pixels
     * @return The pixels
     */
    public List getPixels();
}
