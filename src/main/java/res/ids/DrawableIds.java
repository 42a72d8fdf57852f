/*
 * Holds two fixed drawable resource identifiers as integer constants.
 */
package res.ids;

public abstract class DrawableIds {
    public static final int firstId = 2131231192;
    public static final int secondId = 2131231193;
}
