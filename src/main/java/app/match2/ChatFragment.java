/*
 * Runs a live match chat over a socket.io connection and keeps a shared messages list that
 * ChatAdapter draws. setupChat opens the socket and, on connect, joins a room for the match id
 * from the fragment arguments; the join acknowledgement supplies the first list. Outgoing text
 * passes through onSendText (rate limiting), then checkLoginAndSend (connectivity and stored
 * user), and then either sendMessage or a login dialog whose callback chain ends in sendMessage.
 * Server events either replace the whole list (showMessages) or merge one message
 * (onIncomingMessage), and every emit's acknowledgement carries a status code plus a user object.
 * List changes run on the UI thread through view posts, and the static loginStarted flag keeps the
 * socket alive during a login.
 */
package app.match2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import okhttp3.OkHttpClient;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.view.MelvibexCoordinator;
import com.melvibex.match.view.ChatModerator;

import app.dialogs.ChatRatingDialog;
import app.dialogs.LoginDialog;

import app.fixtures.MatchEvent;
import app.fixtures.Request;

import app.football.fragments.BaseListFragment;

import melvibex.soccer_gen.R;

import callbacks.DataReceiver;
import callbacks.ErrorHandler;
import callbacks.LoadError;
import callbacks.Refreshable;
import callbacks.ResponseListener;

import session.ChatUser;
import session.SessionManager;

import app.match.ui.ChatAdapter;

import app.util.NetworkUtil;
import app.util.ReloadDialog;
import callbacks.PermissionHandler;

import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live match chat over a socket connection.
 */
public class ChatFragment extends BaseListFragment implements Refreshable, AdapterView.OnItemClickListener, ResponseListener, ErrorHandler, DataReceiver, PermissionHandler {
    /**
     * Instance field, read by LoginCallback, AccountCallback and TokenCallback for their own log
     * lines through their fragment reference.
     */
    public String TAG = "ListChatFragment";
    /**
     * Static so the login callback classes can clear it. It is set by login, cleared on token
     * success and on any login, person or token error, and reset in onActivityCreated. While it is
     * true, setupChat returns at once and onHidden keeps the session and socket.
     */
    public static boolean loginStarted;
    private ChatAdapter adapter;
    /**
     * Raw list of Request objects, created once in onActivityCreated and handed to ChatAdapter.
     * Code must change this same list object rather than assign a new one, and follow every change
     * with adapter.notifyDataSetChanged.
     */
    ArrayList messages;
    /**
     * Null before setupChat and after disconnectSocket. Each emit first checks that it is non-null
     * and connected.
     */
    private io.socket.client.Socket socket;
    private EditText inputField;
    /**
     * Consumed by onPermissionsResult. A pendingNetworkId of -1 means no network was chosen, so the
     * stored input goes through checkLoginAndSend instead of login.
     */
    private String pendingInput = "";
    private int pendingNetworkId = -1;
    /**
     * Hidden in onActivityCreated and shown once showMessages displays the first list, so nothing
     * can be typed before messages arrive.
     */
    private View bottomBar;
    private boolean inputFocused = false;
    /**
     * When true, joinroom sends an empty language instead of the application's country code. It is
     * protected so a subclass can set it.
     */
    protected boolean useEmptyLanguage = false;
    /**
     * Records whether the coordinator was collapsed at the moment the input gained focus.
     */
    private boolean coordinatorWasVisible = false;
    /**
     * End of the current 30 s anti-spam block in epoch milliseconds, or -1 when no block is
     * active.
     */
    private long antiSpamUntil = -1;
    /**
     * Time of the last accepted send, or -1 at the start and while a block is running, so that
     * spamCount is not changed during a block.
     */
    private long lastSendTime = -1;
    /**
     * Number of consecutive sends that came less than 5 s after the previous accepted one. A value
     * above 2 starts a block.
     */
    private int spamCount = 0;
    /**
     * Counts connect_error events since the last successful connect. The connect handler resets it
     * to 0.
     */
    private int connectErrors = 0;
    /**
     * Passed to socket.io as the reconnection limit. It also fixes the error count at which a
     * retry action is offered (this value minus one); a manual retry lowers it to 1.
     */
    private int maxConnectErrors = 4;
    /**
     * A message that could not be emitted because the socket was not connected. showMessages
     * resends it once the next list is loaded, and an update_messages event drops it.
     */
    Request pendingMessage = null;

    /**
     * Admin request to lift a ban on the author of message. The stored user supplies the caller's
     * pid, network, token and secret, while the message's own ChatUser supplies the target's uid,
     * pid and network. Nothing is queued when the socket is down; the request is only logged and
     * lost.
     */
    private void unbanUser(final Request message) {
        SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
            @Override
            public void onUser(final ChatUser user) {
                // A null user is only logged. The next dereference of user then throws, which
                // lands in the catch below, so nothing is sent.
                if (user == null) {
                    Log.e(TAG, "not logged in -> cannot unban user");
                }
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("gcm", FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()));
                    obj.put("mid", message.tag);
                    obj.put("pid", user.pid);
                    obj.put("nw", user.network);
                    obj.put("token", user.token);
                    obj.put("secret", user.secret);
                    obj.put("auth_code", message.callback.authCode);
                    obj.put("un", user.name);
                    obj.put("userToBanUid", message.callback.uid);
                    obj.put("userToBanId", message.callback.pid);
                    obj.put("userToBanNw", message.callback.network);
                    obj.put("maniatoken", SessionManager.getManiaToken(getContext()));
                    if (socket != null && socket.connected()) {
                        // The ack gives args[0] as an integer status and args[1] as a JSON object
                        // with user data. Statuses handled here: 1 shows a success toast, -1
                        // unknown error, -2 banned, -3 chat disabled, -4 auth failure (which also
                        // clears the token and logs out), and -5 not authorized. Any other value
                        // shows nothing.
                        socket.emit("admin_unban_user", obj.toString(), new io.socket.client.Ack() {
                            @Override
                            public void call(Object... args) {
                                // The user part is applied before the status is read, so the admin
                                // flag and a refreshed token are stored even when the status
                                // reports an error.
                                handleUserResponse(args[1]);
                                final int intValue = (Integer) args[0];
                                // The ack runs on the socket's own thread, so toasts and logout
                                // are moved to the UI thread through the view.
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (intValue == 1) {
                                            Toast.makeText(getActivity(), "Succesfully unbanned user", Toast.LENGTH_LONG).show();
                                        } else if (intValue == -2) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.banned_cannot_post_reason), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -3) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_disabled), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -1) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -4) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_auth_failure), Toast.LENGTH_LONG).show();
                                            // Clearing the token and calling logout drops the
                                            // stored session. The next send therefore goes through
                                            // checkLoginAndSend with no stored session.
                                            SessionManager.clearToken(getContext());
                                            logout();
                                        } else if (intValue == -5) {
                                            Toast.makeText(getActivity(), "Error. You are not authorized. Please contact app administrator", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Log.w(TAG, "error socket io not yet connect for banning user");
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error banning user " + e.getMessage());
                }
            }
        }, true);
    }

    /**
     * Posts a chat message and adds it to the list before the server confirms it. loadedAt is sent
     * as t, and onIncomingMessage later pairs an incoming message whose user_posted_time equals
     * loadedAt with this local entry. If the socket is down, the message is parked in
     * pendingMessage and nothing is added. The pending flag means a message that fails again on
     * its resend is not parked a second time and is dropped.
     */
    final void sendMessage(final Request message) {
        // Set from the same clock as expired, so a freshly sent message counts as 0 ms old for the
        // delete window in the click handler.
        message.loadedAt = System.currentTimeMillis();
        message.expired = System.currentTimeMillis();
        message.timestamp = Math.round(Math.random() * 10000f);
        try {
            final JSONObject obj = new JSONObject();
            obj.put("m", message.getName());
            obj.put("un", message.callback.name);
            obj.put("pid", message.callback.pid);
            obj.put("nw", message.callback.network);
            obj.put("image", message.callback.profileUrl);
            obj.put("token", message.callback.token);
            obj.put("secret", message.callback.secret);
            obj.put("auth_code", message.callback.authCode);
            obj.put("t", message.loadedAt);
            obj.put("did", "android_id");
            obj.put("gcm", FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()));
            obj.put("maniatoken", SessionManager.getManiaToken(getContext()));
            if (socket != null && socket.connected()) {
                // Cleared before emitting: the message is now going out, so showMessages must not
                // resend it.
                pendingMessage = null;
                socket.emit("post_message", obj.toString(), new io.socket.client.Ack() {
                    @Override
                    public void call(Object... args) {
                        try {
                            handleUserResponse(args[1]);
                            final int intValue = (Integer) args[0];
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Statuses -1 to -4 show a toast and then fall through to
                                    // removing the local entry. Any other status, including
                                    // success, returns here, and the entry added below stays in
                                    // the list.
                                    if (intValue == -2) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.banned_cannot_post_reason), Toast.LENGTH_LONG).show();
                                    } else if (intValue == -3) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.chat_disabled), Toast.LENGTH_LONG).show();
                                    } else if (intValue == -1) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                    } else if (intValue == -4) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.chat_auth_failure), Toast.LENGTH_LONG).show();
                                        SessionManager.clearToken(getContext());
                                        logout();
                                    } else {
                                        return;
                                    }
                                    // a rejected message is taken out of the list again
                                    int remove = -1;
                                    // Finds the first entry with the same tag and removes it. If
                                    // none matches, the list is left as it is.
                                    for (int i = 0; i < messages.size(); i++) {
                                        Request compareMessage = (Request) messages.get(i);
                                        if (message.tag == compareMessage.tag) {
                                            remove = i;
                                            break;
                                        }
                                    }
                                    if (remove != -1) {
                                        messages.remove(remove);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "error callback post message " + e.getMessage());
                        }
                    }
                });
            } else {
                Log.w(TAG, "error socket io not yet connect for sending message, message failed");
                // The first failure parks the message and marks it. A message that is already
                // marked is neither parked again nor added.
                if (!message.pending) {
                    pendingMessage = message;
                    message.pending = true;
                }
                // Returning skips the add at the end, so a parked message only appears in the list
                // when it is resent.
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "error posting message " + e.getMessage());
        }


        Log.i(TAG, "add new message " + message.getName());
        // Reached after the emit has been issued, and also after an exception while building the
        // JSON. The entry is appended on the UI thread and the list scrolls to it.
        getView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    messages.add(message);
                    adapter.notifyDataSetChanged();
                    getListView().setSelection(messages.size() - 1);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends the user's vote on a message. The value comes from message.retries, which onPlus and
     * onMinus set to 1 or -1 just before calling, and it is sent as rating. Only statuses -1 to -4
     * produce a toast; success and any other status are silent.
     */
    private void addVote(final Request message) {
        SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
            @Override
            public void onUser(final ChatUser user) {
                if (user == null) {
                    Log.e(TAG, "not logged in -> cannot add vote");
                }
                try {

                    JSONObject obj = new JSONObject();
                    obj.put("gcm", FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()));
                    obj.put("rating", message.retries);
                    obj.put("mid", message.tag);
                    obj.put("pid", user.pid);
                    obj.put("nw", user.network);
                    obj.put("token", user.token);
                    obj.put("secret", user.secret);
                    obj.put("auth_code", message.callback.authCode);
                    obj.put("un", user.name);
                    obj.put("maniatoken", SessionManager.getManiaToken(getContext()));
                    // As in unbanUser, a disconnected socket only logs; the vote is not queued or
                    // retried.
                    if (socket != null && socket.connected()) {
                        socket.emit("post_vote", obj.toString(), new io.socket.client.Ack() {
                            @Override
                            public void call(Object... args) {
                                try {
                                    handleUserResponse(args[1]);
                                    final int intValue = (Integer) args[0];
                                    getView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (intValue == -2) {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.banned_cannot_post_reason), Toast.LENGTH_LONG).show();
                                            } else if (intValue == -3) {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.chat_disabled), Toast.LENGTH_LONG).show();
                                            } else if (intValue == -1) {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                            } else if (intValue == -4) {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.chat_auth_failure), Toast.LENGTH_LONG).show();
                                                SessionManager.clearToken(getContext());
                                                logout();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        Log.w(TAG, "error socket io not yet connect for sending message, message failed");
                        return;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error posting message " + e.getMessage());
                }

            }
        }, true);

    }

    /**
     * Admin request to remove the message with this tag; the current text is sent along as m.
     * Credentials come from the stored user, but auth_code comes from the message's own ChatUser.
     * Statuses are handled as in unbanUser, with 1 reporting a successful removal.
     */
    private void adminRemoveMessage(final Request message) {
        SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
            @Override
            public void onUser(final ChatUser user) {
                if (user == null) {
                    Log.e(TAG, "not logged in -> cannot changeMessage ");
                }
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("gcm", FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()));
                    obj.put("mid", message.tag);
                    obj.put("m", message.name);
                    obj.put("pid", user.pid);
                    obj.put("nw", user.network);
                    obj.put("token", user.token);
                    obj.put("secret", user.secret);
                    obj.put("auth_code", message.callback.authCode);
                    obj.put("maniatoken", SessionManager.getManiaToken(getContext()));
                    if (socket != null && socket.connected()) {
                        socket.emit("admin_remove_message", obj.toString(), new io.socket.client.Ack() {
                            @Override
                            public void call(Object... args) {
                                handleUserResponse(args[1]);
                                final int intValue = (Integer) args[0];
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (intValue == 1) {
                                            Toast.makeText(getActivity(), "Succesfully removed message", Toast.LENGTH_LONG).show();
                                        } else if (intValue == -2) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.banned_cannot_post_reason), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -3) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_disabled), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -1) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -4) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_auth_failure), Toast.LENGTH_LONG).show();
                                            SessionManager.clearToken(getContext());
                                            logout();
                                        } else if (intValue == -5) {
                                            Toast.makeText(getActivity(), "Error. You are not authorized. Please contact app administrator", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Log.w(TAG, "error socket io not yet connect for banning user");
                        return;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error banning user " + e.getMessage());
                }
            }
        }, true);
    }

    /**
     * Applies the user part of an ack payload. It sets SessionManager.currentUser.admin to true
     * only when user.admin is 1, and to false when the key is missing or has any other value. A
     * maniatoken in the payload is saved as the new token. A payload without user changes nothing.
     * A payload that is not a JSONObject, or a null currentUser, throws inside the try and is only
     * logged.
     */
    private void handleUserResponse(final Object o) {
        try {
            JSONObject response = (JSONObject) o;
            if (response.has("user")) {
                JSONObject userObj = response.getJSONObject("user");
                if (userObj.has("admin") && userObj.getInt("admin") == 1) {
                    SessionManager.currentUser.admin = true;
                } else {
                    SessionManager.currentUser.admin = false;
                }
                if (userObj.has("maniatoken")) {
                    String newToken = userObj.getString("maniatoken");
                    SessionManager.saveManiaToken(getContext(), newToken);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error handing auto request response " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Admin request to ban the author of message for the duration string chosen in
     * ChatRatingDialog. The payload is the same as in unbanUser plus banDuration, and statuses are
     * handled the same way.
     */
    private void banUser(final Request message, final String duration) {
        SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
            @Override
            public void onUser(final ChatUser user) {
                if (user == null) {
                    Log.e(TAG, "not logged in -> cannot ban user");
                }
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("gcm", FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()));
                    obj.put("mid", message.tag);
                    obj.put("pid", user.pid);
                    obj.put("nw", user.network);
                    obj.put("token", user.token);
                    obj.put("secret", user.secret);
                    obj.put("auth_code", message.callback.authCode);
                    obj.put("un", user.name);
                    obj.put("userToBanUid", message.callback.uid);
                    obj.put("userToBanId", message.callback.pid);
                    obj.put("userToBanNw", message.callback.network);
                    obj.put("banDuration", duration);
                    obj.put("maniatoken", SessionManager.getManiaToken(getContext()));
                    if (socket != null && socket.connected()) {
                        socket.emit("admin_ban_user", obj.toString(), new io.socket.client.Ack() {
                            @Override
                            public void call(Object... args) {
                                handleUserResponse(args[1]);
                                final int intValue = (Integer) args[0];
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (intValue == 1) {
                                            Toast.makeText(getActivity(), "Succesfully banned user", Toast.LENGTH_LONG).show();
                                        } else if (intValue == -2) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.banned_cannot_post_reason), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -3) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_disabled), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -1) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -4) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_auth_failure), Toast.LENGTH_LONG).show();
                                            SessionManager.clearToken(getContext());
                                            logout();
                                        } else if (intValue == -5) {
                                            Toast.makeText(getActivity(), "Error. You are not authorized. Please contact app administrator", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Log.w(TAG, "error socket io not yet connect for banning user");
                        return;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error banning user " + e.getMessage());
                }
            }
        }, true);
    }

    /**
     * Admin request to replace a message's text. Whatever is in message.name at call time is sent
     * as the new text under the message's tag, and statuses are handled as in unbanUser.
     */
    private void adminChangeMessage(final Request message) {
        SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
            @Override
            public void onUser(final ChatUser user) {
                if (user == null) {
                    Log.e(TAG, "not logged in -> cannot changeMessage ");
                }
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("gcm", FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()));
                    obj.put("mid", message.tag);
                    obj.put("m", message.name);
                    obj.put("pid", user.pid);
                    obj.put("nw", user.network);
                    obj.put("token", user.token);
                    obj.put("secret", user.secret);
                    obj.put("auth_code", message.callback.authCode);
                    obj.put("maniatoken", SessionManager.getManiaToken(getContext()));
                    if (socket != null && socket.connected()) {
                        socket.emit("admin_change_message", obj.toString(), new io.socket.client.Ack() {
                            @Override
                            public void call(Object... args) {
                                handleUserResponse(args[1]);
                                final int intValue = (Integer) args[0];
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (intValue == 1) {
                                            Toast.makeText(getActivity(), "Succesfully changed message", Toast.LENGTH_LONG).show();
                                        } else if (intValue == -2) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.banned_cannot_post_reason), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -3) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_disabled), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -1) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -4) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_auth_failure), Toast.LENGTH_LONG).show();
                                            SessionManager.clearToken(getContext());
                                            logout();
                                        } else if (intValue == -5) {
                                            Toast.makeText(getActivity(), "Error. You are not authorized. Please contact app administrator", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Log.w(TAG, "error socket io not yet connect for banning user");
                        return;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error banning user " + e.getMessage());
                }
            }
        }, true);
    }

    /**
     * Merges one server message into the list. An existing entry is matched first by equal tag,
     * otherwise by loadedAt equal to the incoming user_posted_time. The second match is how a
     * locally sent message finds the server's copy: local loadedAt 5000 and incoming
     * user_posted_time "5000" pair up even though the tags differ. A matched entry is updated and
     * set back at the same index, which keeps its position; otherwise a new Request is appended.
     * Only keys present in the JSON overwrite fields, so other local values survive.
     */
    private void onIncomingMessage(String messageStr) {
        try {
            JSONObject msgObj = new JSONObject(messageStr);
            String tag = msgObj.getString("id");
            int replaceIndex = -1;

            // Stays -1 when user_posted_time is absent. Entries whose loadedAt is -1 are excluded
            // from the time match, so a missing field never pairs with an entry that was never
            // sent locally.
            Long createTime = -1L;
            if (msgObj.has("user_posted_time")) {
                createTime = Long.parseLong(msgObj.getString("user_posted_time"));
            }
            Request m = null;
            boolean ready = false;
            for (int i = 0; i < messages.size(); i++) {
                m = (Request) messages.get(i);

                if (m.tag != null && m.tag.equals(tag)) {
                    replaceIndex = i;
                    break;
                } else if (m.loadedAt != -1 && m.loadedAt == createTime) {
                    ready = true;
                    replaceIndex = i;
                    break;
                }
            }
            // After the loop m still holds the last entry examined, so it is cleared when nothing
            // matched. Without this, that unrelated entry would be overwritten.
            if (replaceIndex == -1) {
                m = null;
            }
            if (m == null) {
                m = new Request(null, ready, new ChatUser());
            }
            ChatUser user = m.callback;
            if (msgObj.has("pid")) user.pid = msgObj.getString("pid");
            if (msgObj.has("un")) user.name = msgObj.getString("un");
            if (msgObj.has("image")) user.profileUrl = msgObj.getString("image");
            if (msgObj.has("isAdmin")) user.admin = msgObj.getInt("isAdmin") == 1;
            if (msgObj.has("uid")) user.uid = msgObj.getString("uid");
            if (msgObj.has("bannedUser")) user.banned = true;
            if (msgObj.has("nw")) user.network = msgObj.getString("nw");
            if (msgObj.has("award_image")) user.awardUrl = msgObj.getString("award_image");
            if (msgObj.has("m")) m.name = msgObj.getString("m");
            // Read without a has check: a message without id throws here and is logged by the
            // catch, and the list is not changed.
            m.tag = msgObj.getString("id");
            if (msgObj.has("t")) {
                try {
                    // t is stored as given, with no scaling, unlike the time field in
                    // showMessages, which is multiplied by 1000. A value that cannot be parsed
                    // becomes 0.
                    m.expired = Long.parseLong(msgObj.getString("t"));
                } catch (Exception e) {
                    m.expired = 0;
                }
            }
            if (msgObj.has("rating")) {
                try {
                    m.state = msgObj.getInt("rating");
                } catch (Exception e) {
                }
            }
            if (msgObj.has("userVote")) {
                try {
                    m.retries = msgObj.getInt("userVote");
                } catch (Exception e) {
                }
            }
            // When third is true, the click handler hides the vote buttons for this message.
            if (msgObj.has("votingDisabled")) m.third = msgObj.getInt("votingDisabled") == 1;
            if (msgObj.has("delivered")) {
                m.flagged = true;
            }
            if (replaceIndex != -1) {
                Log.i(TAG, "replace message at " + replaceIndex);
                messages.set(replaceIndex, m);
            } else {
                messages.add(m);
            }

            // Runs on the UI thread, since the only caller is the Runnable posted by the
            // incoming_message handler.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "error create message " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gate before sending. When offline it shows a reload dialog whose retry calls this method
     * again with the same text. When online, a stored user sends the message at once. When no user
     * is stored, the stored user and token are cleared and the login dialog opens carrying the
     * text, which TokenCallback sends after a successful login.
     */
    private void checkLoginAndSend(final String input) {
        if (!NetworkUtil.isOnline(getContext())) {
            ReloadDialog d = new ReloadDialog();
            d.showReloadDialog(
                    new ErrorHandler() {
                        @Override
                        public void reload() {
                            checkLoginAndSend(input);
                        }
                    },
                    getActivity(),
                    getResources().getString(R.string.nointernet),
                    getResources().getString(R.string.tryagain)
            );
            return;
        }
        SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
            @Override
            public void onUser(ChatUser user) {
                super.onUser(user);
                if (user == null) {
                    SessionManager.clearUser(getContext());
                    SessionManager.clearToken(getContext());
                    showLoginDialog(input);
                } else {
                    Log.i(TAG, "Logged in already with user " + user.pid);
                    sendMessage(new Request(input, true, user));
                }
            }
        });
    }

    /**
     * Replaces the whole list with the server's array, on the UI thread. Each element is a JSON
     * string parsed on its own, so a malformed element, or one missing un, image, m or id, is
     * logged and skipped while the rest load. A message whose pid equals the current user's pid is
     * marked fired; that is what lets the click handler offer removal.
     */
    private void showMessages(final JSONArray data) {
        getView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getView() == null) {
                        return;
                    }
                    showMessageList();
                    if (bottomBar != null) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    int firstVisiblePosition = getListView().getFirstVisiblePosition();
                    // onActivityCreated only creates the adapter; it is attached to the list here,
                    // again on every full load.
                    getListView().setAdapter(adapter);
                    getView().findViewById(melvibex.soccer_gen.feature_match.R.id.progressbar).setVisibility(View.GONE);
                    getListView().setVisibility(View.VISIBLE);
                    Log.i(TAG, "create message list #" + data.length());
                    // The list is cleared in place, because the adapter holds this same object.
                    messages.clear();
                    for (int i = 0; i < data.length(); i++) {
                        try {

                            JSONObject msgObj = new JSONObject(data.getString(i));
                            ChatUser user = new ChatUser();
                            user.name = msgObj.getString("un");
                            user.profileUrl = msgObj.getString("image");
                            Request message = new Request(msgObj.getString("m"), false, user);
                            message.tag = msgObj.getString("id");
                            if (msgObj.has("pid")) {
                                user.pid = msgObj.getString("pid");
                                ChatUser currentUser = SessionManager.currentUser;
                                if (currentUser != null && user.pid.equals(currentUser.pid)) {
                                    message.fired = true;
                                }
                            }
                            if (msgObj.has("nw")) user.network = msgObj.getString("nw");
                            if (msgObj.has("uid")) user.uid = msgObj.getString("uid");
                            if (msgObj.has("bannedUser")) user.banned = true;
                            if (msgObj.has("isAdmin")) user.admin = msgObj.getInt("isAdmin") == 1;
                            if (msgObj.has("votingDisabled"))
                                message.third = msgObj.getInt("votingDisabled") == 1;
                            if (msgObj.has("removed")) {
                                // Only removed equal to 1 sets enabled. The click handler then
                                // ignores the message, as it does for entries marked through
                                // removed_message.
                                if (msgObj.getInt("removed") == 1) {
                                    message.enabled = true;
                                }
                            }
                            if (msgObj.has("rating")) {
                                message.state = msgObj.getInt("rating");
                            }
                            if (msgObj.has("award_image")) {
                                user.awardUrl = msgObj.getString("award_image");
                            }
                            if (msgObj.has("userVote")) {
                                try {
                                    message.retries = msgObj.getInt("userVote");
                                } catch (Exception e) {
                                }
                            }
                            try {
                                // time is read in seconds and scaled to milliseconds; for example
                                // "120" becomes 120000. The click handler compares this value with
                                // System.currentTimeMillis for the delete window. A missing or
                                // unparsable value becomes 0.
                                message.expired = Long.parseLong(msgObj.getString("time")) * 1000;
                            } catch (Exception e) {
                                try {
                                    message.expired = 0;
                                } catch (Exception ee) {
                                }
                            }
                            if (msgObj.has("delivered")) {
                                message.flagged = true;
                            }
                            messages.add(message);
                            // The parked message is resent right after the first valid element is
                            // added, and only once, because pendingMessage is cleared first. With
                            // an empty array, or when every element fails, it is not resent. Its
                            // own add is posted, so it lands after the rest of this list.
                            if (pendingMessage != null) {
                                Request m = pendingMessage;
                                pendingMessage = null;
                                sendMessage(m);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.e(TAG, "invalid message " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error creating message " + e.getMessage());
                    e.printStackTrace();
                    return;
                }
                try {
                    // Final refresh, so the adapter is updated even when the loop added nothing.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Wires the UI once per view: the list and adapter, the moderator panel callbacks, click and
     * scroll handling, input focus and the two send actions, and then loadChat. No socket is
     * opened here; setupChat is reached through onVisible.
     */
    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        // Reset so that a value left over from an earlier fragment instance does not block
        // setupChat.
        loginStarted = false;
        messages = new ArrayList();
        final ChatModerator m = (ChatModerator) getView().findViewById(melvibex.soccer_gen.feature_match.R.id.chat_moderator);
        // The moderator panel starts invisible and is opened only by a list click.
        m.setVisibility(View.INVISIBLE);
        m.setChatModeratorCallback(new ChatModerator.ModeratorCallback() {
            @Override
            public void onAdmin(Request message) {
                super.onAdmin(message);
                ChatAdapter adapter = (ChatAdapter) getListView().getAdapter();
                adapter.notifyDataSetChanged();
                final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Admin tools open only when the local is_chat_admin preference is set. The
                // dialog's actions then call the admin requests above, whose status -5 shows a
                // not-authorized toast.
                boolean isAdmin = sharedPref.getBoolean("is_chat_admin", false);
                if (isAdmin) {
                    try {
                        final ChatRatingDialog chatRatingDialog = ChatRatingDialog.newInstance(message);
                        chatRatingDialog.show(getActivity().getFragmentManager().beginTransaction(), "DialogFragment");
                        chatRatingDialog.setListener(new ChatRatingDialog.ModerationListener() {
                            @Override
                            public void onAdminTools(Request message) {
                                super.onAdminTools(message);
                                MatchEvent ev = new MatchEvent();
                                // Opens an admin page through the activity and passes the stored
                                // token in the page address.
                                ev.type = "https://chat-admin.example/footapi/tools/images/players/index2.html#section=Admin&token=" + SessionManager.getManiaToken(getContext());
                                ((FootballActivity) getActivity()).showSpecialItem(ev);
                            }

                            @Override
                            public void onBan(Request m, String duration) {
                                super.onBan(m, duration);
                                Log.i(TAG, "on ban user " + duration);
                                banUser(m, duration);
                            }

                            @Override
                            public void onEditMessage(Request m) {
                                super.onEditMessage(m);
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden before the edit is sent.
                                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                                adminChangeMessage(m);
                            }

                            @Override
                            public void onRemoveMessage(Request m) {
                                super.onRemoveMessage(m);
                                adminRemoveMessage(m);
                            }

                            @Override
                            public void onUnban(Request m) {
                                super.onUnban(m);
                                unbanUser(m);
                            }
                        });
                    } catch (Exception e) {
                    }

                }
            }

            @Override
            public void onMinus(Request message) {
                super.onMinus(message);
                if (message == null) {
                    Log.e(TAG, "error canot vote. no message");
                    return;
                }
                // The vote is stored on the message first, so the redraw shows it and addVote
                // reads it back as rating. Once it is non-zero, the click handler disables rating
                // for that message.
                message.retries = -1;
                addVote(message);
                ChatAdapter adapter = (ChatAdapter) getListView().getAdapter();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPlus(Request message) {
                super.onPlus(message);
                if (message == null) {
                    Log.e(TAG, "error canot vote. no message");
                    return;
                }
                message.retries = 1;
                addVote(message);
                ChatAdapter adapter = (ChatAdapter) getListView().getAdapter();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRemove(Request message) {
                super.onRemove(message);
                if (message == null) {
                    Log.e(TAG, "error canot remove message. no message");
                    return;
                }
                // removeMessage marks the entry locally before contacting the server, so the
                // refresh below already reflects the removal.
                removeMessage(message);
                ChatAdapter adapter = (ChatAdapter) getListView().getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new ChatAdapter(getActivity(), messages);
        // Stacking from the bottom with normal transcript mode starts the list at the newest
        // message and follows new ones while the end is in view.
        getListView().setStackFromBottom(true);
        getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        getListView().setEnabled(true);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The stored user is loaded before deciding what the moderator panel offers. The
                // view may be gone when the callback runs, hence the null check.
                SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
                    @Override
                    public void onUser(ChatUser user) {
                        super.onUser(user);
                        if (getView() == null) {
                            return;
                        }
                        final Request clickedRequest = (Request) adapter.getItem(position);
                        // Nothing happens when there is no clicked item or no user, or when the
                        // user is banned and not an admin.
                        if (clickedRequest == null || user == null || (user.banned && !user.admin)) {
                            Log.e(TAG, "user not logged in / or target user banned");
                            return;
                        }

                        if (clickedRequest.enabled) {
                            // item has been removed. cannot click anymore
                            Log.e(TAG, "cannot do anything with removed message");
                            return;
                        }
                        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        inputField.clearFocus();
                        ChatModerator m = (ChatModerator) getView().findViewById(melvibex.soccer_gen.feature_match.R.id.chat_moderator);
                        Log.i(TAG, "message time " + clickedRequest.expired + " --- curren time " + System.currentTimeMillis());
                        // Only an own message younger than chat_disable_delete_after (default
                        // 30 000 ms) gets the remove button. For example, a message 10 s old shows
                        // it and one 40 s old hides it. Messages from other users never show it.
                        if (clickedRequest.fired && (System.currentTimeMillis() - clickedRequest.expired < sharedPref.getLong("chat_disable_delete_after", 1000 * 30))) {
                            m.setRemoveVisible(true);
                        } else {
                            m.setRemoveVisible(false);
                        }
                        // Vote buttons appear only on other users' messages that have voting
                        // enabled, and rating stays enabled only while retries is 0.
                        if (!clickedRequest.fired && !clickedRequest.third) {
                            m.setVoteButtonsVisible(true);
                            m.setRatingEnabled(clickedRequest.retries == 0);
                        } else {
                            m.setVoteButtonsVisible(false);
                        }
                        // The admin button follows the same local preference that onAdmin checks.
                        m.setAdminVisible(sharedPref.getBoolean("is_chat_admin", false));
                        // Clicking the message already shown in an open panel closes it; any other
                        // click opens the panel for the clicked message.
                        if (m.isOpen() && m.isCurrent(clickedRequest)) {
                            m.hideChat();
                        } else {
                            m.showChat(clickedRequest);
                        }
                        ChatAdapter adapter = (ChatAdapter) getListView().getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state closes the panel. The adapter refresh runs only when
                // hideChat returns true.
                if (((ChatModerator) getView().findViewById(melvibex.soccer_gen.feature_match.R.id.chat_moderator)).hideChat()) {
                    ChatAdapter adapter = (ChatAdapter) getListView().getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        inputField = (EditText) getView().findViewById(melvibex.soccer_gen.feature_match.R.id.text);
        bottomBar = getView().findViewById(melvibex.soccer_gen.feature_match.R.id.bottom_write_bar);
        // Hidden until showMessages has displayed a list.
        bottomBar.setVisibility(View.GONE);
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                inputFocused = hasFocus;
                // On focus the list jumps to the last message and an open panel closes. The
                // toolbar collapse waits 150 ms and checks the view again, since the fragment may
                // have lost it in the meantime.
                if (hasFocus) {
                    ((FootballActivity) getActivity()).hideBannerAd();
                    getListView().setSelection(messages.size() - 1);
                    ChatModerator m = (ChatModerator) getView().findViewById(melvibex.soccer_gen.feature_match.R.id.chat_moderator);
                    if (m.isOpen()) {
                        m.hideChat();
                    }
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) {
                                return;
                            }
                            MelvibexCoordinator coordinator = (MelvibexCoordinator) getActivity().findViewById(R.id.holodukecoordinator);
                            coordinatorWasVisible = coordinator.isCollapsed();
                            if (coordinator.expandedFlag) {
                                coordinator.collapseToolbar();
                            }
                        }
                    }, 150);

                } else if (!hasFocus) {
                    // Losing focus hides the keyboard and brings back the banner.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    ((FootballActivity) getActivity()).showBannerAd();
                    MelvibexCoordinator coordinator = (MelvibexCoordinator) getActivity().findViewById(R.id.holodukecoordinator);
                }
            }
        });

        getView().findViewById(melvibex.soccer_gen.feature_match.R.id.chatbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is used, and empty input does nothing. The exact word logout
                // logs out instead of being sent. Whenever there was text, the field is cleared.
                String msg = inputField.getText().toString();
                msg = msg.trim();
                if (msg.length() > 0) {
                    if (msg.equals("logout")) {
                        logout();
                    } else {
                        onSendText(msg);
                        inputField.clearFocus();
                    }
                    inputField.setText("");
                }
            }
        });

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // A null keyEvent comes from an IME action such as Done, so both that and the
                // Enter key submit, with the same rules as the send button. Any other key returns
                // false and is left to default handling.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (keyEvent == null)) {
                    String msg = inputField.getText().toString();
                    msg = msg.trim();
                    if (msg.length() > 0) {
                        if (msg.equals("logout")) {
                            logout();
                        } else {
                            onSendText(msg);
                            inputField.clearFocus();
                        }
                        inputField.setText("");
                    }

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // loadChat does nothing in this class; the messages arrive through the socket after
        // setupChat.
        loadChat();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(melvibex.soccer_gen.feature_match.R.layout.fragment_chat, container, false);
    }

    @Override
    public void onDestroy() {
        // The socket is dropped before the fragment goes, so no socket handler runs against it
        // afterwards.
        disconnectSocket();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The list uses the anonymous listener set in onActivityCreated, so this method is left empty.
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long l) {
    }

    @Override
    public void onPreLoad() {
    }

    /**
     * Resumes the action that was waiting for a permission. A denied first result stops here. An
     * empty result array throws, is logged, and the flow still continues. A pending network id
     * leads to login and is then reset to -1; otherwise the stored text goes through
     * checkLoginAndSend.
     */
    @Override
    public void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "error permission result " + e.getMessage());
        }

        if (pendingNetworkId != -1) {
            login(pendingInput, pendingNetworkId);
            pendingNetworkId = -1;
        } else {
            checkLoginAndSend(pendingInput);
        }
    }

    @Override
    public void onLoaded(final JSONObject response) {
    }

    /**
     * When no current user is known and skipUserLoad is false, the stored user is loaded first and
     * showMessages runs in its callback; the user argument itself is not used. Every socket path
     * passes true and shows the list at once.
     */
    public void loadMessages(final JSONArray data, final boolean skipUserLoad) {
        if (SessionManager.currentUser == null && !skipUserLoad) {
            SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
                @Override
                public void onUser(ChatUser user) {
                    showMessages(data);
                }
            });
        } else {
            showMessages(data);
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onVisible() {
        // SessionManager is set up before setupChat, whose connect handler loads the user through
        // it.
        SessionManager.init(getActivity(), getActivity().getSupportFragmentManager(), FootballApplication.debugFlagJ);
        Log.i(TAG, "on visible");
        setupChat();
    }

    @Override
    public void onHidden() {
        // Closes the moderator panel and refreshes the list. Unless a login is in progress, it
        // also releases SessionManager and drops the socket, so a running login still has them
        // when its callbacks finish.
        final ChatModerator m = (ChatModerator) getView().findViewById(melvibex.soccer_gen.feature_match.R.id.chat_moderator);
        if (m != null) {
            m.hideChat();
            try {
                ChatAdapter adapter = (ChatAdapter) getListView().getAdapter();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
        if (!loginStarted) {
            SessionManager.release();
            disconnectSocket();
        }
        try {
            inputField.clearFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Removes the named listeners, disconnects and closes the socket, and then calls off() with no
     * arguments, which removes every remaining listener, including removed_message and
     * refresh_chat. Nulling the field makes later emits see no connection. It does nothing when
     * socket is already null, and it also drops loginDialog.
     */
    public void disconnectSocket() {
        if (socket != null) {
            socket.off("connect");
            socket.off("incoming_message");
            socket.off("update_messages");
            socket.off("event");
            socket.off("disconnect");
            socket.disconnect();
            socket.close();
            socket.off();
            socket = null;
            loginDialog = null;
        }
    }

    /**
     * Each of these three methods leaves exactly one of the progress bar, the no-internet view and
     * the list visible. An exception, such as a missing view, is only logged.
     */
    @Override
    public void showLoader() {
        try {
            getView().findViewById(R.id.nointernet).setVisibility(View.GONE);
            getView().findViewById(android.R.id.list).setVisibility(View.GONE);
            getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "error showing loader " + e.getMessage());
        }
    }

    @Override
    public void showNoInternet() {
        try {
            getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
            getView().findViewById(android.R.id.list).setVisibility(View.GONE);
            getView().findViewById(R.id.nointernet).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "error showing no internet message " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void showMessageList() {
        try {
            getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.nointernet).setVisibility(View.GONE);
            getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "error showing normal " + e.getMessage());
        }
    }

    @Override
    public void reload() {
        loadChat();
    }

    /**
     * Request by a user to remove their own message. enabled is set before the socket check, so
     * the entry is marked removed locally even if the socket is down, and no status code clears it
     * again. Statuses -1 to -4 are handled as in sendMessage.
     */
    private void removeMessage(final Request message) {
        SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
            @Override
            public void onUser(final ChatUser user) {
                if (user == null) {
                    Log.e(TAG, "not logged in -> cannot add vote");
                }
                try {
                    message.enabled = true;
                    JSONObject obj = new JSONObject();
                    obj.put("gcm", FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()));
                    obj.put("rating", message.retries);
                    obj.put("mid", message.tag);
                    obj.put("pid", user.pid);
                    obj.put("nw", user.network);
                    obj.put("token", user.token);
                    obj.put("secret", user.secret);
                    obj.put("auth_code", message.callback.authCode);
                    obj.put("un", user.name);
                    obj.put("maniatoken", SessionManager.getManiaToken(getContext()));
                    if (socket != null && socket.connected()) {
                        socket.emit("remove_message", obj.toString(), new io.socket.client.Ack() {
                            @Override
                            public void call(Object... args) {
                                handleUserResponse(args[1]);
                                final int intValue = (Integer) args[0];
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (intValue == -2) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.banned_cannot_post_reason), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -3) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_disabled), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -1) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                        } else if (intValue == -4) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.chat_auth_failure), Toast.LENGTH_LONG).show();
                                            SessionManager.clearToken(getContext());
                                            logout();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Log.w(TAG, "error socket io not yet connect for deleting message");
                        return;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error posting message " + e.getMessage());
                }

            }
        }, true);
    }

    public void onSendText(String text) {
        // One fixed phrase is not sent. Instead it sets the local is_chat_admin preference, which
        // this class uses to show the admin tools.
        if (text.equals("request chat admin football mania")) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor ed = sharedPref.edit();
            ed.putBoolean("is_chat_admin", true);
            ed.commit();
            Toast.makeText(getActivity(), "You are now admin (if your regid is activated)", Toast.LENGTH_LONG).show();
            return;
        }
        // spamCount grows for each send less than 5 s after the previous accepted one and resets
        // otherwise. Example: sends at 0, 2, 4 and 6 s give counts 0, 1, 2 and 3. At 6 s the count
        // is above 2, so a 30 s block starts and that text is dropped.
        if (lastSendTime != -1) {
            if (System.currentTimeMillis() - lastSendTime < 5000) {
                spamCount++;
            } else {
                spamCount = 0;
            }
        }
        if (antiSpamUntil != -1) {
            // The remaining seconds are truncated toward zero, so with 400 ms left sec is 0 and
            // the text is still refused. Only when the time is at least 1 s past the end (for
            // example -1200 ms gives -1) does the block lift, the counters reset and the text go
            // out.
            int sec = (int) ((antiSpamUntil - System.currentTimeMillis()) / 1000);
            if (sec < 0) {
                antiSpamUntil = -1;
                spamCount = 0;
                lastSendTime = System.currentTimeMillis();
                checkLoginAndSend(text);
            } else {
                Toast.makeText(getActivity(), "Anti Spam: " + getResources().getString(R.string.tryagain) + " (" + sec + "  sec)", Toast.LENGTH_LONG).show();
            }
        } else {
            if (spamCount > 2) {
                lastSendTime = -1;
                // Starting a block sets lastSendTime to -1, so sends during the block do not
                // change spamCount.
                antiSpamUntil = System.currentTimeMillis() + 1000 * 30;
                int sec = (int) ((antiSpamUntil - System.currentTimeMillis()) / 1000);
                Toast.makeText(getActivity(), "Anti Spam: " + getResources().getString(R.string.tryagain) + " (" + sec + "  sec)", Toast.LENGTH_LONG).show();
            } else {
                lastSendTime = System.currentTimeMillis();
                checkLoginAndSend(text);
            }
        }
    }

    /**
     * Hook that returns true and loads nothing here; reload also calls it. Subclasses can override
     * it because it is protected.
     */
    protected boolean loadChat() {
        return true;
    }

    /**
     * Logs out of the saved social network and clears the stored token and user. Any exception
     * stops the remaining steps and is only logged, so a failing network logout leaves the token
     * and user stored.
     */
    public void logout() {
        try {
            int network = SessionManager.getSavedNetwork(getContext());
            com.github.gorbin.asne.core.SocialNetwork socialNetwork = SessionManager.getInstance().getSocialNetwork(network);
            socialNetwork.logout(null);
            SessionManager.clearToken(getContext());
            SessionManager.clearUser(getContext());
        } catch (Exception e) {
            Log.e(TAG, "error logging out " + e.getMessage());
        }
    }

    /**
     * Starts a social login for network i. The typed text travels through LoginCallback so that it
     * is sent after login. loginStarted is set first, which makes setupChat and onHidden leave the
     * session and socket alone until a callback clears it.
     */
    public void login(final String input, final int i) {
        loginStarted = true;
        com.github.gorbin.asne.core.SocialNetwork socialNetwork = SessionManager.getInstance().getSocialNetwork(i);
        socialNetwork.cancelAll();
        Log.i(TAG, "request login networkid: " + i);
        try {
            socialNetwork.requestLogin(new LoginCallback(this, socialNetwork, input));
        } catch (Exception e) {

            if (e.getMessage() != null) {
                Log.e(TAG, "error logging in " + e.getMessage());
                e.printStackTrace();
            } else {
                Log.e(TAG, "error logging in");
            }
            // An "Already connected" error logs out of the network before the retry. In every
            // failure case the dialog is closed and checkLoginAndSend runs again with the same
            // text.
            if (e.getMessage() != null && e.getMessage().contains("Already connected")) {
                logout();
            }
            e.printStackTrace();
            Toast.makeText(getActivity(), "Login error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            loginDialog.dismissAllowingStateLoss();
            checkLoginAndSend(input);
        }
    }

    LoginDialog loginDialog;

    /**
     * Shows a new LoginDialog after removing any fragment tagged dialog; the new one is added
     * without a tag. Choosing a network calls login with the same text. commitAllowingStateLoss
     * does not throw when the state has already been saved.
     */
    public void showLoginDialog(final String input) {
        loginDialog = LoginDialog.create();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        loginDialog.setListener(new LoginDialog.NetworkSelectListener() {
            @Override
            public void onNetworkSelected(int social_network) {
                login(input, social_network);
            }
        });
        ft.add(loginDialog, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens a new socket.io connection. It is skipped while a login is in progress or when there
     * is no view, and any old socket is dropped first. The OkHttp client is built on the
     * platform's default trust managers and hostname verifier, and all handlers are registered
     * before connect(). Joining the room, loading the list and the removal and update handlers all
     * follow the connect event.
     */
    public void setupChat() {
        if (loginStarted) {
            return;
        }
        Log.i(TAG, "setup chat");
        if (getView() == null) {
            return;
        }

        try {
            disconnectSocket();

            // platform default trust store and hostname check for the chat connection
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            OkHttpClient client = new OkHttpClient.Builder()
                    .hostnameVerifier(hostnameVerifier)
                    .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0])
                    .build();
            // These set the library-wide defaults, so sockets created later in the process use
            // this client as well.
            io.socket.client.IO.setDefaultOkHttpWebSocketFactory(client);
            io.socket.client.IO.setDefaultOkHttpCallFactory(client);
            io.socket.client.IO.Options opts = new io.socket.client.IO.Options();
            opts.callFactory = client;
            opts.webSocketFactory = client;
            opts.reconnection = true;
            opts.reconnectionDelay = 1000;
            opts.timeout = 10000;
            // Reconnects up to maxConnectErrors times, 1 s apart, with a 10 s connect timeout.
            opts.reconnectionAttempts = maxConnectErrors;
            opts.path = "/newchat";
            opts.path = "/newchat";
            final io.socket.client.Socket client2 = io.socket.client.IO.socket(FootballActivity.chatHost, opts);
            socket = client2;
            socket.on("error", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "on error " + args[0].toString());
                }
            });
            socket.on("connect_error", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // With maxConnectErrors at 4, the retry action is offered on the third error.
                    // The retry sets the count to -1 and the limit to 1, so the very next error
                    // brings the count to 0, which equals 1 - 1 and offers the retry again.
                    connectErrors++;
                    Log.i(TAG, "on connect error " + connectErrors + " " + (maxConnectErrors - 1));
                    if (connectErrors == maxConnectErrors - 1) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                setRetryAction(new LoadError() {
                                    @Override
                                    public void retry() {
                                        connectErrors = -1;
                                        maxConnectErrors = 1;
                                        client2.connect();
                                        showLoader();
                                    }
                                });
                            }
                        });

                    }
                }
            });
            socket.on("connect_timeout", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            });
            socket.on("connect", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // A successful connect resets the error count. Each connect event loads the
                    // user and joins the room again.
                    connectErrors = 0;
                    SessionManager.loadUser(getContext(), new SessionManager.UserCallback() {
                        @Override
                        public void onUser(final ChatUser user) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("gcm", FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()));

                                // The join payload always holds gcm, matchid and language. User
                                // credentials are added only when a stored user exists, so the
                                // room is joined with or without a login.
                                obj.put("matchid", getArguments().getString("matchid"));
                                if (useEmptyLanguage) {
                                    obj.put("language", "");

                                } else {
                                    obj.put("language", FootballApplication.getInstance().countryCode);
                                }
                                if (user != null) {
                                    obj.put("pid", user.pid);
                                    obj.put("nw", user.network);
                                    obj.put("token", user.token);
                                    obj.put("secret", user.secret);
                                    obj.put("auth_code", user.authCode);
                                    obj.put("un", user.name);
                                    obj.put("did", "android_id");
                                    obj.put("maniatoken", SessionManager.getManiaToken(getContext()));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error creating user object");
                                e.printStackTrace();
                            }
                            if (user != null) {
                                Log.i(TAG, "connected with user " + user.name);
                            }
                            // The ack's args[1] is the room state. Its messages array is shown as
                            // the list, and the removed_message and update_messages handlers are
                            // registered only after this point.
                            client2.emit("joinroom", obj.toString(), new io.socket.client.Ack() {
                                @Override
                                public void call(Object... args) {
                                    try {
                                        Log.i(TAG, "room joined");
                                        handleUserResponse(args[1]);
                                        final JSONObject keys = (JSONObject) args[1];
                                        getView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    loadMessages(keys.getJSONArray("messages"), true);
                                                } catch (Exception e) {
                                                    Log.e(TAG, "error creating message list from messages " + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        client2.on("removed_message", new io.socket.emitter.Emitter.Listener() {
                                            @Override
                                            public void call(final Object... args) {
                                                try {
                                                    // removed_message carries only the tag. The first
                                                    // entry with that tag is marked enabled, and the
                                                    // click handler then ignores it.
                                                    final String tag = (String) args[0];
                                                    getView().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                for (int i = 0; i < messages.size(); i++) {
                                                                    if (((Request) messages.get(i)).tag.equals(tag)) {
                                                                        ((Request) messages.get(i)).enabled = true;
                                                                        break;
                                                                    }
                                                                }
                                                                adapter.notifyDataSetChanged();
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "error remove message refresh list" + e.getMessage());
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    Log.e(TAG, "error on remove message " + e.getMessage());
                                                }
                                            }
                                        });
                                        client2.on("update_messages", new io.socket.emitter.Emitter.Listener() {
                                            @Override
                                            public void call(Object... args) {
                                                try {
                                                    JSONArray data = (JSONArray) args[0];
                                                    try {
                                                        // A full update replaces any parked message, so that
                                                        // message is dropped instead of being resent.
                                                        // loadMessages can run from this socket thread
                                                        // because showMessages posts its work to the UI
                                                        // thread.
                                                        pendingMessage = null;
                                                        loadMessages(data, true);
                                                    } catch (Exception e) {
                                                        Log.e(TAG, "error receiving message list" + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                } catch (Exception e) {
                                                    Log.e(TAG, "error receiving message list" + e.getMessage());
                                                    e.printStackTrace();
                                                    getListView().setVisibility(View.GONE);
                                                    getListView().setEmptyView(getView().findViewById(R.id.nodata));
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.e(TAG, "error getting messages " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    });
                }
            });
            socket.on("event", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            })
            ;
            socket.on("disconnect", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            });
            socket.on("incoming_message", new io.socket.emitter.Emitter.Listener() {
                        @Override
                        public void call(final Object... args) {
                            // Events can arrive after the view is gone, so the view is checked
                            // before posting the merge to the UI thread.
                            if (getView() == null) {
                                return;
                            }
                            getView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                onIncomingMessage((String) args[0]);
                                            } catch (Exception e) {
                                                Log.e(TAG, "error incoming message " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                        }
                    })
                    .on("refresh_chat", new io.socket.emitter.Emitter.Listener() {
                        @Override
                        public void call(final Object... args) {
                            // refresh_chat delivers an object whose messages array replaces the
                            // whole list, as the join ack does.
                            if (getView() == null) {
                                return;
                            }
                            getView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject response = (JSONObject) args[0];
                                                loadMessages(response.getJSONArray("messages"), true);
                                            } catch (Exception e) {
                                                Log.e(TAG, "error refresh chat message " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                        }
                    });
            ;
            Log.i(TAG, "connect to room " + FootballActivity.chatHost);
            // connect() is called last so that every handler is in place before the first event
            // can fire.
            socket.connect();
        } catch (Exception e) {
            Log.e(TAG, "error setting up chat " + e.getMessage());
            e.printStackTrace();
            // Any failure during setup hides the list and sets the nodata view as its empty view.
            getListView().setVisibility(View.GONE);
            getListView().setEmptyView(getView().findViewById(R.id.nodata));
        }
    }
}
