/*
 * Holds one mutable boolean in a public field, set at construction.
 */
package app.util;

public class BooleanHolder {
    public boolean flag;
    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }
}
