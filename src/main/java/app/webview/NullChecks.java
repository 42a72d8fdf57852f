/*
 * Throws ClassCastException for any non-null argument and returns normally for null.
 */
package app.webview;

public abstract class NullChecks
{
    public static void throwIfNotNull(Object obj)
    {
        if(obj != null)
        {
            throw new ClassCastException();
        }
    }
}
