package tracking;

import ads.StringUtils;

import transport.TrackingSender;
import transport.TrackingSenders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Fires pixels at the correct times
 */
public abstract class PixelTracker {
    
    // our copy of the available pixels
    private ArrayList pixels;

    // object used to trigger pixel calls
    private TrackingSender sender;
    
    /**
     * Creates a PixelTracker from a PixelSource
     * @param pixelSource The pixel source
     */
    public PixelTracker(PixelSource pixelSource, Map params) {
        this(pixelSource, params, TrackingSenders.create(null));
    }

    /**
     * Creates a PixelTracker from a source, some parameters and our URL fetcher
     * @param pixelSource The source
     * @param params The parameters
     * @param trackingSender The URL fetcher
     */
    PixelTracker(PixelSource pixelSource, Map params, TrackingSender trackingSender) {
        // Copying means removing one-shot pixels never touches the source's list.
        this.pixels = new ArrayList(pixelSource.getPixels());
        this.params = params;
        this.sender = trackingSender;
    }

    private Map params;

    // resolves a given pixel into a url
    private String resolveUrl(String url, Map callbackParams, Map pixelParams) {
        String resolved = url;
        
        // Parameter maps are applied first. Callback macros then run over that result, so they can
        // also match text the parameters produced.
        resolved = applyMacros(resolved, pixelParams);
        resolved = replaceMacros(resolved, callbackParams);

        return resolved;
    }

    // strips braces from a macro
    private String stripBraces(String macro) {
        String stripped = macro;
        // Removes every brace, not only the outer pair.
        stripped = stripped.replace("{", "");
        stripped = stripped.replace("}", "");
        return stripped;
    }

    //
    //  returns the macro that should replace the given macro text where
    //  the text between the braces is replaced with the given replacement text
    private String extractMacro(String macro, String replacement) {
        // split takes a regex, so the braces are quoted
        String[] split = macro.split(Pattern.quote("{"), -1);

        // Exactly one '{' is required, e.g. "a{b}c" splits into "a" and "b}c". Any other count
        // returns null, and the macro is skipped.
        if(split.length != 2) {
            return null;
        }

        String startText      = split[0];
        String postProcessed1 = split[split.length - 1];
        String[] split2       = postProcessed1.split(Pattern.quote("}"), -1);

        // Exactly one '}' is required after it, e.g. "b}c" gives end text "c". So "a{b}c" with
        // replacement "X" becomes "aXc".
        if(split2.length != 2) {
            return null;
        }

        String endText = split2[split2.length - 1];

        return startText + replacement + endText;
    }

    //
    // replaces a given macro in a string with the given text to replace the text between the braces {}
    // 
    private String replaceMacro(String text, String macro, String replacement) {
        // The search text is the key without braces, e.g. key "{ts}" with value "42" replaces
        // every "ts" in the text with "42". A key without exactly one brace pair leaves the text
        // unchanged.
        String noBrace     = stripBraces(macro);
        String postprocess = extractMacro(macro, replacement);

        if(postprocess == null) {
            return text;
        }

        // if the text doesn't contain it, then there is nothing to do
        if(!text.contains(noBrace)) {
            return text;
        }

        // replace
        return text.replace(noBrace, postprocess);
    }

    /**
     * Applies the tracker's own parameters and then the given parameters to a string.
     * 
     * @param url The string that may have macros in it
     * @param params The parameters to apply to the string
     * @return The string with paramaters applied
     */
    String applyMacros(String url, Map params) {
        String first  = StringUtils.applyParams(url, this.params);
        String second = StringUtils.applyParams(first, params);
        return second;
    }

    // replaces macros for a given map of parameters
    String replaceMacros(String url, Map params) {
        // An empty map returns the url unchanged, and a null map throws NullPointerException. Keys
        // and values are read as Strings.
        if(params.size() == 0) {
            return url;
        }

        String replaced = url;

        // Entries are applied in the map's iteration order, and each one sees the output of the
        // previous one. Overlapping keys can therefore give order-dependent results.
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

        while(iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            replaced = replaceMacro(replaced, entry.getKey(), entry.getValue());
        }

        return replaced;
    }

    /**
     * Gets the pixels
     * @return The pixels
     */
    public List getPixels() {
        // Returns the live internal list, not a copy.
        return this.pixels;
    }

    // fires a pixel based on a url, and removes the pixel if it is one shot
    protected synchronized void fire(Pixel pixel, Map callbackParams, Map pixelParams) {
        // Pixels no longer in the list are ignored, so a one-shot pixel is sent at most once per
        // tracker.
        if(!this.pixels.contains(pixel)) {
            return;
        }

        // resolve the url for the pixel
        String url = resolveUrl(pixel.getUrl(), callbackParams, pixelParams);

        // send it along
        this.sender.send(url, true);

        // remove the pixel if we are one shot
        if(pixel.isOneShot()) {
            this.pixels.remove(pixel);
        }
    }

    /**
     * Fires events by name if they exist
     * @param eventName The event name
     * @param callbackParams The callback parameters
     * @param pixelParams The pixel parameters
     * @return True if pixels fired; false otherwise
     */
    public synchronized boolean fireByEvent(String eventName, Map callbackParams, Map pixelParams) {
        ArrayList pixelsToRemove = new ArrayList();

        // Matches are collected first because fire() may remove pixels from this.pixels, which
        // would break iteration over it.
        for(Pixel pixel : (ArrayList<Pixel>) this.pixels) {
            if(pixel.getEventName().equals(eventName)) {
                pixelsToRemove.add(pixel);
            }
        }

        if(pixelsToRemove.size() == 0) {
            return false;
        }

        for(Pixel pixel : (ArrayList<Pixel>) pixelsToRemove) {
            fire(pixel, callbackParams, pixelParams);
        }

        return true;
    }

}
