/*
 * Enumerates view-count types by their string value, with case-insensitive lookup and preset lists
 * of types. The lists come from Arrays.asList, so they are fixed-size.
 */
package ads;

import java.util.Arrays;
import java.util.List;

public enum ViewCountType {
    VIEWCOUNT("viewcount");

    public static final List viewCounts;
    static {
        viewCounts = Arrays.asList(
            VIEWCOUNT
        );
    }
    
    public static final List noViewCounts;
    static {
        // An empty list, for when no view count applies.
        noViewCounts = Arrays.asList(
            //none
        );
    }
    
    public static final List viewCountEvents;
    static {
        viewCountEvents = Arrays.asList(
            VIEWCOUNT
        );
    }
    
    public static final List viewCountAll;
    static {
        viewCountAll = Arrays.asList(
            VIEWCOUNT
        );
    }
    
    private final String value;

    ViewCountType(String v) {
        value = v;
    }

    public String toString() {
         return value;
    }

    public static ViewCountType fromValue(String v) {
        for (ViewCountType c: ViewCountType.values()) {
            // Matching ignores case, so "VIEWCOUNT" matches "viewcount"; no match or null input
            // returns null.
            if (c.toString().equalsIgnoreCase(v)) {
                return c;
            }
        }
        return null;
    }   
}
