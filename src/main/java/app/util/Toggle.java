/*
 * Mutable holder for a single boolean, set at construction.
 */
package app.util;

public class Toggle {
    public boolean enabled;

    public Toggle(boolean enabled){
        this.enabled = enabled;
    }
}
