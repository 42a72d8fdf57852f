/*
 * Mutable int holder with a boolean flag that starts false.
 */
package app.util;

public class IntFlagBox {
    public int value;
    public boolean flag = false;

    public IntFlagBox(int i){
        this.value = i;
    }
}
