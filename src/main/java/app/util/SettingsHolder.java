/*
 * Plain data holder that groups an AppIndexAction, an AppIndexObject and two boolean flags in
 * public mutable fields, with no behavior.
 */
package app.util;

import indexing.AppIndexAction;
import indexing.AppIndexObject;

public class SettingsHolder {
    public AppIndexAction primary;
    public AppIndexObject secondary;
    public boolean firstFlag;
    public boolean secondFlag;

    public SettingsHolder(AppIndexAction pA, AppIndexObject sA, boolean fFlag, boolean sFlag){
        this.primary = pA;
        this.secondary = sA;
        this.firstFlag = fFlag;
        this.secondFlag = sFlag;

    }
}
