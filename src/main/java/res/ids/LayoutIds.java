/*
 * Holds two fixed layout resource identifiers as integer constants.
 */
package res.ids;

public abstract class LayoutIds {
    public static final int firstId= 2131558433;
    public static final int secondId=2131558615;
}
