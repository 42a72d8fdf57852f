package tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * A source that gives pixels but lets you filter them first
 */
public class FilteredPixels implements PixelSource {

    /* Our list of pixels */
    private List pixels;

    /**
     * Applies a filter to a list of pixels and returns the result
     * @param source The source
     * @param filter The filter
     * @return The filtered list
     */
    private static ArrayList filter(List source, PixelFilter filter) {
        // Builds a new list in source order and leaves the source unchanged.
        ArrayList filtered = new ArrayList();

        for(Pixel pixel : (List<Pixel>) source) {
            if(filter.accept(pixel)) {
                filtered.add(pixel);
            }
        }

        return filtered;
    }

    /**
     * Creates a source from a source of pixels that is unfiltered
     * @param source The source
     */
    public FilteredPixels(List source) {
        this(source, null);
    }

    /**
     * Creates a source from a source of pixels
     * @param source The source
     * @param filter The filter, or null to keep all pixels
     */
    public FilteredPixels(List source, PixelFilter filter) {

        // Without a filter, the caller's list itself is kept, so later changes to it show through
        // getPixels(). With a filter, the result is built once here.
        if(filter != null) {
            this.pixels = filter(source, filter);
        } else {
            this.pixels = source;
        }
    }

    /**
     * The accepted pixels
     * @return The accepted pixels
     */
    @Override
    public List getPixels() {
        return this.pixels;
    }
    
    /**
     * Determines if a pixel should be accepted
     */
    public static interface PixelFilter {
        
        /**
         * Determines if a pixel should be accepted
         * @param pixel The pixel to check
         * @return True if it should be accepted; false otherwise
         */
        public boolean accept(Pixel pixel);
    }
}
