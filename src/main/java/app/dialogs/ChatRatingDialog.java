/*
 * Shows a moderation menu for one chat message and forwards the chosen action to a
 * ModerationListener. newInstance stores the message, and onActivityCreated labels the dialog and
 * wires each button. Almost every button calls one listener method with the message and then
 * dismisses the dialog. A server check of the current user's chat-admin flag decides whether the
 * "request admin" button or the status text is shown. Requesting admin calls the server directly
 * and closes the dialog only when the call succeeds.
 */
package app.dialogs;

import app.fixtures.Request;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.Analytics;

import melvibex.soccer_gen.feature_match.R;

import org.json.JSONObject;

public class ChatRatingDialog extends DialogFragment {

    private static String TAG = "DialogChatRating";
    /**
     * Receives every moderation action. Call setListener before the user can tap a button, because
     * each click handler calls it without a null check.
     */
    ModerationListener listener;
    /**
     * The message being moderated, set only by newInstance and not put into the arguments Bundle.
     * A fragment that the system re-creates with the no-arg constructor therefore has this null.
     */
    Request message;

    static String getLogTag() {
        return TAG;
    }

    public static ChatRatingDialog newInstance(Request item) {
        ChatRatingDialog dialogFragment = new ChatRatingDialog();
        dialogFragment.message = item;
        return dialogFragment;
    }

    public void setListener(ModerationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        // Without a message, no label is set and no click listener is attached, so the dialog
        // shows the bare layout and its buttons do nothing.
        if (message == null) return;

        ((TextView)getView().findViewById(R.id.user_name)).setText("Moderate user " + message.callback.name);

        // hide the admin request button when the user already is chat admin
        app.util.Analytics.checkChatAdmin(getActivity(), new Analytics.ChatCallback() {
            @Override
            public void onResponse(boolean success, int statusCode, String body) {
                // Only a 200 response body is parsed. When isChatAdmin equals 1, the request
                // button is hidden and the status text is shown; any other value reverses that. A
                // body that isn't JSON or lacks the key is swallowed by the empty catch, which
                // leaves both views as the layout defines them.
                if (statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(body);
                        if (object.getInt("isChatAdmin") == 1) {
                            getView().findViewById(R.id.admin_request).setVisibility(View.GONE);
                            getView().findViewById(R.id.admin_status_text).setVisibility(View.VISIBLE);
                        } else {
                            getView().findViewById(R.id.admin_request).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.admin_status_text).setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else {
                    // Any non-200 status shows the request button. The view is null-checked here
                    // because the response can arrive after the dialog's view is gone.
                    if (ChatRatingDialog.this.getView() != null) {
                        ChatRatingDialog.this.getView().findViewById(R.id.admin_request).setVisibility(View.VISIBLE);
                        ChatRatingDialog.this.getView().findViewById(R.id.admin_status_text).setVisibility(View.GONE);
                    }
                }
            }
        });

        getView().findViewById(R.id.remove_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove, ban, unban and admin-tools all follow this pattern: hand the message to
                // the listener, then close. The listener does the actual work.
                listener.onRemoveMessage(message);
                dismiss();
            }
        });

        getView().findViewById(R.id.edit_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit prompt uses a multi-line field prefilled with the current text.
                // IME_FLAG_NO_ENTER_ACTION keeps Enter inserting line breaks instead of firing an
                // editor action.
                final EditText input = new EditText(getActivity());
                input.setSingleLine(false);
                input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                input.setText(message.name);

                new AlertDialog.Builder(getActivity())
                        .setTitle("Change message")
                        .setMessage("for user " + message.callback.name)
                        .setView(input)
                        .setPositiveButton(ChatRatingDialog.this.getResources().getString(melvibex.soccer_gen.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The new text is written into the shared Request before the
                                // listener is called, so onEditMessage receives the
                                // already-changed object.
                                message.name = input.getText().toString();
                                listener.onEditMessage(message);
                                // Both the moderation dialog and the keyboard are closed only
                                // after the edit is confirmed.
                                dismiss();
                                ((InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
                            }
                        })
                        .setNegativeButton(ChatRatingDialog.this.getResources().getString(melvibex.soccer_gen.R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel closes only the edit prompt. The message is left unchanged
                            // and the moderation dialog stays open.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });

        getView().findViewById(R.id.ban_user_short).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three ban buttons differ only in the duration string passed to onBan: "1"
                // here, "7" and "356" below.
                listener.onBan(message, "1");
                dismiss();
            }
        });

        getView().findViewById(R.id.ban_user_med).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBan(message, "7");
                dismiss();
            }
        });


        getView().findViewById(R.id.ban_user_long).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBan(message, "356");
                dismiss();
            }
        });

        getView().findViewById(R.id.unban_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUnban(message);
                dismiss();
            }
        });
        getView().findViewById(R.id.admin_tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdminTools(message);
                dismiss();
            }
        });

        getView().findViewById(R.id.admin_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing runs once the dialog is detached; only a successful response closes it.
                app.util.Analytics.requestChatAdmin(getActivity(), new Analytics.ChatCallback() {
                    @Override
                    public void onResponse(boolean success, int statusCode, String body) {
                        if (getActivity() == null) return;
                        // On failure a toast is shown and the dialog stays open, so the request
                        // can be sent again.
                        if (!success) {
                            Toast.makeText(getActivity(), "Chat admin request failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(getActivity(), "Requested chat admin. Please wait for approval", Toast.LENGTH_LONG).show();
                        // Only a successful request closes the dialog.
                        dismiss();
                    }
                });
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE has to be requested before the window content is set. This runs right
        // after the dialog is built, before the view from onCreateView is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, and DialogFragment puts the returned view into the
        // dialog.
        return inflater.inflate(R.layout.dialog_chatrating, null);
    }

    /**
     * Every method is an empty default, so a caller overrides only the actions it handles. An
     * action left un-overridden still dismisses the dialog without doing anything else.
     */
    public static abstract class ModerationListener {
        public void onRemoveMessage(Request item) {}
        public void onEditMessage(Request item) {}
        public void onBan(Request item, String duration) {}
        public void onUnban(Request item) {}
        public void onAdminTools(Request item) {}
    }
}
