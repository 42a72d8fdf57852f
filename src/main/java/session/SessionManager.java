/*
 * All state is static: the current user in memory, the stored user as JSON under chat_user
 * together with its network id, the chat token under maniatoken, and the SocialNetworkManager
 * fragment with its FragmentManager. init must run before getSocialNetwork or clearUser can reach
 * a network, and release undoes it. saveAccount builds a ChatUser with createUser, stores it
 * through toJson and sets currentUser. loadUser reads the user back into currentUser, and
 * clearUser logs the network out and deletes both login keys.
 */
package session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.melvibex.football.base.application.FootballActivity;

import org.json.JSONObject;

/**
 * Keeps the signed-in chat user and the chat token in the default SharedPreferences, and holds
 * the social networks (Twitter 1, Google+ 3, VK 5) in a SocialNetworkManager fragment.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";
    /**
     * When init creates the manager fragment, it adds one SocialNetwork for each id. These are the
     * ids later stored as social_network_id.
     */
    private static final int[] NETWORK_IDS = {1, 3, 5};

    /**
     * The user read by loadUser or stored by saveAccount; null when nobody is signed in.
     */
    public static ChatUser currentUser;

    private static SessionManager instance;
    private static SocialNetworkManager socialManager;
    private static FragmentManager socialFragmentManager;

    public abstract static class UserCallback {
        public void onUser(ChatUser user) {
        }
    }

    /**
     * The instance has no fields of its own; it exists only as the receiver for getSocialNetwork.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Adds the SocialNetworkManager fragment with its networks, or takes the one already added.
     */
    public static void init(Activity activity, FragmentManager fragmentManager, boolean debug) {
        try {
            // Looking the fragment up by its tag first stops a fragment restored after recreation
            // from being added a second time.
            SocialNetworkManager manager = (SocialNetworkManager) fragmentManager.findFragmentByTag(FootballActivity.SocialManagerFragmentTagName);
            if (manager == null) {
                manager = new SocialNetworkManager();
                for (int id : NETWORK_IDS) {
                    manager.addSocialNetwork(new SocialNetwork(id));
                }
                // commitAllowingStateLoss lets init run even after the activity has saved its
                // state, at the cost of the add being lost if that saved state is later restored.
                fragmentManager.beginTransaction().add(manager, FootballActivity.SocialManagerFragmentTagName).commitAllowingStateLoss();
            }
            socialManager = manager;
            socialFragmentManager = fragmentManager;
            if (debug) {
                Log.d(TAG, "social networks ready in " + activity);
            }
        } catch (Exception e) {
            // On failure the error is logged, and socialManager and socialFragmentManager keep
            // their earlier values.
            Log.e(TAG, "error init social networks " + e.getMessage());
        }
    }

    /**
     * Removes the SocialNetworkManager fragment that init added.
     */
    public static void release() {
        try {
            if (socialManager != null && socialFragmentManager != null) {
                socialFragmentManager.beginTransaction().remove(socialManager).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(TAG, "error releasing social networks " + e.getMessage());
        }
        // Cleared even when the removal threw, so getSocialNetwork returns null afterwards.
        socialManager = null;
        socialFragmentManager = null;
    }

    /**
     * Returns null before init.
     */
    public SocialNetwork getSocialNetwork(int networkId) {
        if (socialManager == null) {
            return null;
        }
        return socialManager.getSocialNetwork(networkId);
    }

    public static ChatUser createUser(SocialPerson person, int networkId, AccessToken accessToken) {
        ChatUser user = new ChatUser();
        user.pid = person.id;
        // A networkId of 3 is stored as the text "3"; saveAccount also keeps the int form under
        // social_network_id.
        user.network = "" + networkId;
        user.name = person.name;
        user.profileUrl = person.avatarURL;
        user.authCode = person.serverAuthCode;
        // Without an access token, token and secret stay null and toJson leaves those keys out.
        if (accessToken != null) {
            user.token = accessToken.token;
            user.secret = accessToken.secret;
        }
        return user;
    }

    /**
     * Stores the user and its network, and makes it the current user.
     */
    public static void saveAccount(Context context, SocialPerson person, int networkId, AccessToken accessToken) {
        ChatUser user = createUser(person, networkId, accessToken);
        try {
            // apply updates the in-memory preferences at once and writes to disk later.
            // currentUser is set only if building the JSON and queuing the write did not throw.
            getPreferences(context).edit()
                    .putString("chat_user", toJson(user).toString())
                    .putInt("social_network_id", networkId)
                    .apply();
            currentUser = user;
        } catch (Exception e) {
            Log.e(TAG, "error saving user " + e.getMessage());
        }
    }

    /**
     * The user's credentials and profile under the keys that are stored and sent to the web pages.
     */
    public static JSONObject toJson(ChatUser user) throws org.json.JSONException {
        // JSONObject.put with a null value removes the key, so unset fields are simply absent.
        // loadUser's optString with a null fallback turns them back into null.
        JSONObject json = new JSONObject();
        json.put("pid", user.pid);
        json.put("nw", user.network);
        json.put("token", user.token);
        json.put("secret", user.secret);
        json.put("auth_code", user.authCode);
        json.put("un", user.name);
        json.put("image", user.profileUrl);
        return json;
    }

    /**
     * Reads the stored user into currentUser and hands it to the callback, null when none is stored.
     */
    public static void loadUser(Context context, UserCallback callback) {
        ChatUser user = null;
        String stored = getPreferences(context).getString("chat_user", null);
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                user = new ChatUser();
                user.pid = json.optString("pid", null);
                user.network = json.optString("nw", null);
                user.token = json.optString("token", null);
                user.secret = json.optString("secret", null);
                user.authCode = json.optString("auth_code", null);
                user.name = json.optString("un", null);
                user.profileUrl = json.optString("image", null);
                // admin is never stored. It is carried over from the in-memory user when the
                // stored pid matches, and otherwise stays false.
                if (currentUser != null && user.pid != null && user.pid.equals(currentUser.pid)) {
                    user.admin = currentUser.admin;
                }
            } catch (Exception e) {
                Log.e(TAG, "error reading user " + e.getMessage());
                // Stored JSON that cannot be parsed ends as no user, and currentUser is cleared as
                // well.
                user = null;
            }
        }
        currentUser = user;
        if (callback != null) {
            // The callback runs synchronously on the caller's thread, after currentUser has been
            // updated.
            callback.onUser(user);
        }
    }

    /**
     * The chat actions' form: the stored user or null, whatever the flag.
     */
    public static void loadUser(Context context, UserCallback callback, boolean keepCurrent) {
        loadUser(context, callback);
    }

    public static boolean isLoggedIn(Context context) {
        // Checks only that the key exists, so a stored value that loadUser cannot parse still
        // counts as logged in.
        return getPreferences(context).getString("chat_user", null) != null;
    }

    public static String getUsername(Context context) {
        try {
            // With no stored user, the "{}" fallback parses to an empty name; unparsable JSON also
            // gives an empty string.
            return new JSONObject(getPreferences(context).getString("chat_user", "{}")).optString("un", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * -1 when no login is stored.
     */
    public static int getSavedNetwork(Context context) {
        return getPreferences(context).getInt("social_network_id", -1);
    }

    /**
     * Forgets the stored user and signs its network out.
     */
    public static void clearUser(Context context) {
        int networkId = getSavedNetwork(context);
        try {
            // Before init, or after release, no network is found and only the stored keys are
            // cleared.
            SocialNetwork network = getInstance().getSocialNetwork(networkId);
            if (network != null) {
                network.logout();
            }
        } catch (Exception e) {
            Log.e(TAG, "error logging out network " + networkId + " " + e.getMessage());
        }
        // The keys are removed even when logout threw. maniatoken is kept; it has its own
        // clearToken.
        getPreferences(context).edit().remove("chat_user").remove("social_network_id").apply();
        currentUser = null;
    }

    public static String getManiaToken(Context context) {
        return getPreferences(context).getString("maniatoken", null);
    }

    public static void saveManiaToken(Context context, String token) {
        getPreferences(context).edit().putString("maniatoken", token).apply();
    }

    public static void clearToken(Context context) {
        getPreferences(context).edit().remove("maniatoken").apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every key used in this class lives in the application's default SharedPreferences file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
