/*
 * Builds form parameters for subscription, chat admin and tracking calls and sends them all
 * through one asynchronous POST path. The public helpers fill a fresh map, post adds the push
 * registration id, sendRequest encodes and enqueues the request, and answer moves the result onto
 * the main looper. The parameter maps are changed along the way, and no request blocks the calling
 * thread.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.loader.JsonLoader2;

import com.melvibex.football.base.application.FootballApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import session.ChatUser;
import session.SessionManager;

/**
 * Client for the post host: form POSTs to the ApiUrls endpoints through the OkHttp client of
 * JsonLoader2. Every answer reaches the callback on the main thread.
 */
public abstract class Analytics {

    private static String TAG = "Analytics";

    public interface ChatCallback {
        /**
         * success is true only for HTTP 200. A request that got no answer gives status 0 and an
         * empty body.
         */
        void onResponse(boolean success, int statusCode, String body);
    }

    /**
     * POSTs params, form encoded, to url. Null values are left out. The callback may be null.
     */
    public static void sendRequest(String url, Map params, final ChatCallback callback) {
        // Entries with a null key or value are skipped, so a missing id or label simply leaves
        // that field out of the form. params itself must not be null.
        FormBody.Builder form = new FormBody.Builder();
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() != null && entry.getValue() != null) {
                form.add(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // Called right before the shared client is used, on every request.
        JsonLoader2.initClient();
        JsonLoader2.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error posting " + call.request().url() + " " + e.getMessage());
                // A network failure reports status 0 and an empty body rather than null, so
                // callbacks can read body without a null check.
                answer(callback, false, 0, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before close, because it cannot be read once the
                // response is closed. A missing body becomes an empty string.
                String body = response.body() != null ? response.body().string() : "";
                int code = response.code();
                response.close();
                // Only 200 counts as success. A 201 or 204 arrives with success false but with its
                // real code and body.
                answer(callback, code == 200, code, body);
            }
        });
    }

    /**
     * Like sendRequest, with the device's push token added as "regid" when params has none.
     */
    public static void post(Context context, Map params, String url, ChatCallback callback) {
        // A regid key mapped to null counts as absent and is filled in. The id is written into the
        // caller's own map, so that map must be mutable.
        if (params.get("regid") == null) {
            params.put("regid", FootballApplication.getInstance().getGcmService().getRegistrationId(context));
        }
        sendRequest(url, params, callback);
    }

    public static void registerTeam(Context context, String team, String type, ChatCallback callback) {
        post(context, teamParams(team, type), ApiUrls.subscribeTeamUrl, callback);
    }

    public static void unregisterTeam(Context context, String team, String type, ChatCallback callback) {
        post(context, teamParams(team, type), ApiUrls.unsubscribeTeamUrl, callback);
    }

    public static void subscribeMatch(Context context, String match, ChatCallback callback) {
        post(context, param("match", match), ApiUrls.subscribeMatchUrl, callback);
    }

    public static void unsubscribeMatch(Context context, String match, ChatCallback callback) {
        post(context, param("match", match), ApiUrls.unsubscribeMatchUrl, callback);
    }

    public static void subscribeLeague(Context context, String league, ChatCallback callback) {
        post(context, param("league", league), ApiUrls.subscribeLeagueUrl, callback);
    }

    public static void unsubscribeLeague(Context context, String league, ChatCallback callback) {
        post(context, param("league", league), ApiUrls.unsubscribeLeagueUrl, callback);
    }

    /**
     * Asks whether the signed-in chat user is a chat admin; the body holds isChatAdmin.
     */
    public static void checkChatAdmin(Context context, ChatCallback callback) {
        post(context, chatUserParams(context), ApiUrls.authenticatedUserInfoUrl, callback);
    }

    public static void requestChatAdmin(Context context, ChatCallback callback) {
        post(context, chatUserParams(context), ApiUrls.requestAdminStatusUrl, callback);
    }

    /**
     * Sends one user action to the track endpoint; its answer is not used.
     */
    public static void logEvent(Context context, String category, String action, String label) {
        // A null action or label is left out of the form by sendRequest. With a null callback,
        // answer returns at once.
        Map params = new HashMap();
        params.put("category", category);
        params.put("action", action);
        params.put("label", label);
        post(context, params, ApiUrls.trackUrl, null);
    }

    private static Map param(String key, String value) {
        Map params = new HashMap();
        params.put(key, value);
        return params;
    }

    private static Map teamParams(String team, String type) {
        Map params = param("team", team);
        params.put("type", type);
        return params;
    }

    /**
     * If no user is in memory, the session is loaded first. When there is still none, only
     * maniatoken is sent, and it too is dropped if null.
     */
    private static Map chatUserParams(Context context) {
        Map params = new HashMap();
        if (SessionManager.currentUser == null) {
            SessionManager.loadUser(context, null);
        }
        ChatUser user = SessionManager.currentUser;
        if (user != null) {
            params.put("pid", user.pid);
            params.put("nw", user.network);
            params.put("token", user.token);
            params.put("secret", user.secret);
        }
        params.put("maniatoken", SessionManager.getManiaToken(context));
        return params;
    }

    /**
     * A new Handler on the main looper is made for each answer, so the callback runs on the UI
     * thread rather than the OkHttp thread. A null callback skips the post entirely.
     */
    private static void answer(final ChatCallback callback, final boolean success, final int statusCode, final String body) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(success, statusCode, body);
            }
        });
    }
}
