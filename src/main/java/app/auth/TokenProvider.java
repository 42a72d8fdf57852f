/*
 * Declares three ways to get a token: as a Play Services Task, through a callback, or read
 * directly.
 */
package app.auth;

import com.google.android.gms.tasks.Task;

public interface TokenProvider
{
    interface TokenCallback
    {
        void onTokenReceived(String token);
    }

    Task fetchToken();

    void requestToken(TokenCallback callback);

    String getToken();

}
