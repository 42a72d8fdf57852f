/*
 * Wraps a string in an Android WebMessage that carries no ports.
 */
package app.webview;

import android.webkit.WebMessage;

public abstract class WebMessages
{
    public static WebMessage createWebMessage(String message)
    {
        return new WebMessage(message);
    }
}
