/*
 * Mutable int holder that lets code share and update one value by reference.
 */
package app.util;

public class IntBox {
    public int value;

    public IntBox(int i){
        this.value = i;
    }
}
