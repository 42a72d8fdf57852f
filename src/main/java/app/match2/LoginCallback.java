/*
 * Receives the result of a social login started by ChatFragment.login. On success it asks the
 * network for the current person through an AccountCallback that keeps this object. That object
 * holds the fragment, the network and the text typed before login, so later steps can reach them.
 * On failure it shows a toast, clears loginStarted and closes the dialog.
 */
package app.match2;

import android.util.Log;
import android.widget.Toast;

class LoginCallback implements com.github.gorbin.asne.core.listener.OnLoginCompleteListener {
    final com.github.gorbin.asne.core.SocialNetwork socialNetwork;
    final String input;
    final ChatFragment fragment;

    LoginCallback(ChatFragment fragment, com.github.gorbin.asne.core.SocialNetwork socialNetwork, final String input) {

        this.fragment = fragment;
        this.socialNetwork = socialNetwork;
        this.input = input;
    }

    @Override
    public void onLoginSuccess(int networkId) {
        socialNetwork.cancelLoginRequest();
        socialNetwork.requestCurrentPerson(new AccountCallback(this, networkId));
        // The dialog closes right away while the person and token requests continue. loginStarted
        // stays true until TokenCallback or an error clears it.
        fragment.loginDialog.dismissAllowingStateLoss();
    }

    @Override
    public void onError(int i, String s, String s1, Object o) {
        try {
            Log.e(fragment.TAG, " login error " + s + "---" + s1);
            Toast.makeText(fragment.getActivity(), "Login error: " + s, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(fragment.TAG, " error shoing loggin error");
        }
        // On failure the dialog is dismissed, and loginStarted is cleared so login can be retried.
        ChatFragment.loginStarted = false;
        fragment.loginDialog.dismissAllowingStateLoss();
    }
}
