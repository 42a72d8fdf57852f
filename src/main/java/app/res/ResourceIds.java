/*
 * Exposes styleable attribute arrays under other names. textSizeAttrs, lineupTextSizes and
 * sizeAttrs all refer to the same FontStyle array, so they hold identical attribute ids.
 */
package app.res;

import melvibex.soccer_gen.R;

public class ResourceIds {
    public static final int[] matchEventAttrs = R.styleable.MatchEvents;
    public static final int[] textSizeAttrs = R.styleable.FontStyle;
    public static final int[] lineupColors = R.styleable.MatchLineups;
    public static final int[] lineupTextSizes = R.styleable.FontStyle;
    public static final int[] attrIds113 = R.styleable.MatchStats;
    public static final int[] attrIds190 = R.styleable.SubstitutionItem;
    public static final int[] colorAttrs = R.styleable.Voter;
    public static final int[] sizeAttrs = R.styleable.FontStyle;
}
