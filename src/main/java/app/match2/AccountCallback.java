/*
 * Handles the reply to a request for the logged-in person's profile from the social network. On
 * success it requests an access token, handing this object and the person to TokenCallback. On
 * failure it clears the login-in-progress flag and logs the error codes.
 */
package app.match2;

import android.util.Log;

import com.github.gorbin.asne.core.persons.SocialPerson;

class AccountCallback implements com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener {
    final LoginCallback loginCallback;
    final int networkId;

    AccountCallback(LoginCallback loginCallback, int networkId) {
        this.loginCallback = loginCallback;
        this.networkId = networkId;
    }


    @Override
    public void onRequestSocialPersonSuccess(int i, SocialPerson socialPerson) {
        Log.i(this.loginCallback.fragment.TAG, "on account receive success" + socialPerson.toString());
        this.loginCallback.socialNetwork.requestAccessToken(new TokenCallback(this, socialPerson));
    }

    @Override
    public void onError(int i, String s, String s1, Object o) {
        // Clearing the static flag unblocks setupChat and lets onHidden release the socket again,
        // since both skip that work while a login is in progress.
        ChatFragment.loginStarted = false;
        try {
            if (s == null) {
                s = "";
            }
            if (s1 == null) {
                s1 = "";
            }
            Log.e(this.loginCallback.fragment.TAG, "error " + i + " - " + s + "-" + s1);
        } catch (Exception e) {
        }
    }
}
