/*
 * Last step of the login chain. When the access token arrives, it builds a ChatUser from the
 * social person, the network id and the token, stores the account, and sends the text the user
 * typed before logging in. Both outcomes clear ChatFragment.loginStarted.
 */
package app.match2;

import android.util.Log;

import com.github.gorbin.asne.core.persons.SocialPerson;

import app.fixtures.Request;

import session.ChatUser;
import session.SessionManager;

class TokenCallback implements com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener {
    final AccountCallback accountCallback;
    final SocialPerson socialPerson;

    TokenCallback(AccountCallback accountCallback, SocialPerson socialPerson) {
        this.accountCallback = accountCallback;
        this.socialPerson = socialPerson;
    }

    @Override
    public void onRequestAccessTokenComplete(int i, final com.github.gorbin.asne.core.AccessToken accessToken) {
        // The flag is cleared before the try, so a failure while building, saving or sending still
        // unblocks setupChat and onHidden.
        ChatFragment.loginStarted = false;
        try {
            ChatUser user = SessionManager.createUser(socialPerson, accountCallback.networkId, accessToken);
            SessionManager.saveAccount(accountCallback.loginCallback.fragment.getContext(), socialPerson, accountCallback.networkId, accessToken);
            // The original text reaches this point through AccountCallback and LoginCallback. If
            // the socket is not connected yet, sendMessage parks it as pendingMessage.
            accountCallback.loginCallback.fragment.sendMessage(new Request(accountCallback.loginCallback.input, true, user));
        } catch (Exception e) {
            Log.e(accountCallback.loginCallback.fragment.TAG, "error request token " + e.getMessage());
        }
    }

    @Override
    public void onError(int i, String s, String s1, Object o) {
        // Logged, and loginStarted is cleared so login can be retried.
        ChatFragment.loginStarted = false;
        Log.e(accountCallback.loginCallback.fragment.TAG, "error receiving access token");
    }
}
