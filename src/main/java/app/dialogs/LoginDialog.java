/*
 * Shows a dialog of sign-in buttons with no title bar, and a click hands the chosen network number
 * to the listener given to setListener. The listener lives only in a field. It has to be set again
 * whenever the fragment is created anew, and a click before it is set does nothing.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import melvibex.soccer_gen.R;

/**
 * Lets the user pick the social network to sign in to the chat with (Twitter 1, Google+ 3, VK 5).
 */
public class LoginDialog extends DialogFragment {

    public interface NetworkSelectListener {
        void onNetworkSelected(int socialNetwork);
    }

    private NetworkSelectListener listener;

    public static LoginDialog create() {
        return new LoginDialog();
    }

    public void setListener(NetworkSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the title bar so only the inflated button layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_chat_login, container, false);
        setButton(view, R.id.chat_login_twitter, 1);
        setButton(view, R.id.chat_login_google_plus, 3);
        setButton(view, R.id.chat_login_vk, 5);
        return view;
    }

    /**
     * Binds one button to a fixed network number captured per button, while the listener field is
     * read at click time. A click does not dismiss the dialog by itself.
     */
    private void setButton(View view, int id, final int socialNetwork) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNetworkSelected(socialNetwork);
                }
            }
        });
    }
}
