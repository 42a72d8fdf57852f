/*
 * Provides an empty static method for call sites that need to do nothing.
 */
package app.webview;

public abstract class NoOps
{
    public static void doNothing()
    {

    }
}
