/*
 * A plain mutable carrier of four values set together in the constructor. It has no behaviour, and
 * its public fields can be changed after construction.
 */
package app.util;

/**
 * Posted when Google Play services are missing or outdated and the user can resolve it.
 */
public class PlayServicesEvent {
    public boolean resolvable;
    public int resultCode;
    public int requestCode;
    public boolean fireEvent;

    public PlayServicesEvent(boolean resolvable, int resultCode, int requestCode, boolean fireEvent) {
        this.resolvable = resolvable;
        this.resultCode = resultCode;
        this.requestCode = requestCode;
        this.fireEvent = fireEvent;
    }
}
