/*
 * Receives Firebase Cloud Messaging token refreshes and data messages for football matches, and
 * turns each match event into a system notification. A new token is saved in the default
 * SharedPreferences along with the token it replaces and a pending-registration flag.
 * registerToken then sends it to the server and clears the flag and the old token only when the
 * response code is 200. An incoming message's "message" field holds a JSON string: favourite teams
 * are loaded first, then showNotification parses the JSON, drops repeats by m_id, swaps in
 * localized team names, picks text, colour, icon, sound and channel per event type, and posts the
 * notification under an id taken from the match id. State is shared through preference keys, the
 * static processedMessageIds list and FootballApplication.tokenStored.
 */
package com.melvibex.combined.util.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.NotificationChannelHelper;
import app.util.TeamDbHelper;
import app.util.TeamRegistry;
import app.util.UserRegistrar;
import app.util.WakeLockManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvibex.combined.activity.MainActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import app.channel.NotificationChannelFactory;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.FavoritesCallback;

public class FCMListenerService extends FirebaseMessagingService {

    /**
     * Last token handled by onNewToken on this service instance; it lives only as long as the
     * instance, so a repeat of the same token is skipped only while that instance is alive.
     */
    String lastToken;

    /**
     * Records a refreshed token and starts registration. Example: with gcm_reg_id "A" stored and s
     * = "B", gcm_reg_id_old becomes "A", gcm_reg_id becomes "B" and fcm_do_register is set before
     * registerToken runs.
     */
    @Override
    public void onNewToken(String s) {
        if (s == null) {
            return;
        }

        // Skips a token identical to the one last handled here, so the same value does not trigger
        // a second registration request.
        if (s.equals(lastToken)) {
            return;
        }
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        String prevToken = preferences.getString("gcm_reg_id", null);
        // The stored token is kept as the old one only when it is present, non-empty and differs
        // from the new value, so the server can be told which token is being replaced.
        if (prevToken != null && !TextUtils.isEmpty(prevToken) && !prevToken.equals(s)) {
            editor.putString("gcm_reg_id_old", prevToken);
            // If fcm_registered was never set, the old token is flagged as coming from the earlier
            // GCM registration, so registerDeviceToken receives oldIsGcm as true.
            if (!preferences.getBoolean("fcm_registered", false)) {
                editor.putBoolean("fcm_old_token_is_gcm", true);
            }
        }
        // Marks a registration as pending; registerToken does nothing without this flag, and the
        // flag stays set until the server answers 200.
        editor.putBoolean("fcm_do_register", true);
        editor.putString("gcm_reg_id", s);
        // commit writes synchronously, so the values are stored before registerToken reads them
        // back from the same preferences.
        editor.commit();
        // Set to true as soon as the token is saved locally, before the server has answered.
        FootballApplication.tokenStored = true;
        registerToken(this);
        lastToken = s;
    }

    /**
     * Sends the stored token, plus any old token and its GCM flag, to ApiUrls.registerUrl when a
     * registration is pending. It is static, takes any Context and reads all its inputs from
     * preferences rather than parameters, so it can be called again later to resend a pending
     * registration.
     */
    public static void registerToken(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean doRegister = preferences.getBoolean("fcm_do_register", false);
        if (!doRegister) {
            return;
        }
        boolean oldIsGcm = preferences.getBoolean("fcm_old_token_is_gcm", false);
        String oldToken = preferences.getString("gcm_reg_id_old", null);
        String token = preferences.getString("gcm_reg_id", null);
        if (token != null) {
            // Handles the server's reply; only the second argument, compared against 200, decides
            // the outcome.
            Analytics.ChatCallback chatCallback = new Analytics.ChatCallback() {
                @Override
                public void onResponse(boolean b, int i, String response) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();

                    // Only a 200 clears the pending flag and the old-token data; any other code
                    // leaves them in place, so the next registerToken call sends the same request
                    // again.
                    if (i == 200) {
                        // registered to server
                        editor.remove("fcm_do_register");
                        editor.remove("gcm_reg_id_old");
                        editor.remove("fcm_old_token_is_gcm");
                        editor.commit();
                        FootballApplication.tokenStored = true;
                    }
                }
            };
            UserRegistrar.registerDeviceToken(context, token, oldToken, oldIsGcm, ApiUrls.registerUrl, chatCallback);
        } else {
            // Reached when fcm_do_register is set but gcm_reg_id is missing; the flag stays set.
            Log.e("GCM_ListenerService", "error cannot register FCM without stored token");
        }
    }

    /**
     * Ids (m_id) of recent messages already handled, shared by every instance in the process and
     * capped at 100 entries, oldest first. It is held only in memory, so it starts empty after a
     * process restart.
     */
    public static ArrayList processedMessageIds = new ArrayList();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from CGM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception thrown while reading the message or starting the favourites load is logged
        // and the message is dropped.
        try {
            remoteMessage.getFrom();
            final Map data = remoteMessage.getData();
            // The data map's message entry carries the whole event as a JSON string; a message
            // without it is only logged.
            final String msg = (String) data.get("message");

            if (msg != null) {
                // The notification is built inside the favourites callback, after TeamRegistry has
                // loaded the favourite teams that the goal branch checks with
                // TeamRegistry.isFavorite; the loaded map itself is not used here.
                TeamRegistry.loadFavorites(getApplicationContext(), new FavoritesCallback() {
                    @Override
                    public void onFavoritesLoaded(LinkedHashMap favoriteTeams) {
                        showNotificationFrom(FCMListenerService.this, getApplicationContext(), msg);
                    }
                });
            } else {
                Log.e("GCM_ListenerService", "no data found in message");
            }


        } catch (Exception e) {
            Log.e("GCM_ListenerService", "message received error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Parses one event JSON string and posts a notification unless the user disabled that event
     * type or the message was already seen. Every exit before mBuilder.build() is a silent return.
     * A JSONException anywhere in the outer try, such as a missing required key, is caught at the
     * end and nothing is shown.
     */
    private void showNotification(Context context, String msg) {
        JSONObject result = null;
        long time = System.currentTimeMillis();

        try {
            // sharedPref stays null if fetching preferences throws; later steps that check for
            // null then fall back to defaults, such as vibration on and the wake lock always
            // taken.
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            } catch (Exception e) {
                Log.e("GCM_ListenerService", "error processing notification " + e.getMessage());
            }
            result = new JSONObject(msg);
            // message, matchid, away, home, type and score are all required: getString throws
            // JSONException for any missing key, which ends the method through the outer catch.
            result.getString("message");
            final String matchId = result.getString("matchid");

            String awayName = result.getString("away");
            String homeName = result.getString("home");
            String matchEvent = result.getString("type");
            String score1 = result.getString("score");
            // Example: score "2 - 1" loses its spaces to "2-1" and splits into ["2", "1"]; a score
            // without exactly one dash gives a different length, and the "0" defaults below are
            // kept.
            score1 = score1.replace(" ", "");
            String[] scoreSplit = score1.split("-");

            // check if already processed
            if (result.has("m_id")) {
                String mid = result.getString("m_id");
                if (processedMessageIds.contains(mid)) {
                    Log.e("GCM_ListenerService", "ignore message. already processed");
                    return;
                } else {
                    processedMessageIds.add(mid);
                    // lets not store to many values
                    if (processedMessageIds.size() > 100) {
                        processedMessageIds.remove(0);
                    }
                }
            }

            String subIn = null, cardFor = null, cardForTeamId = null, startIn = null, subOut = null;
            String homeId = null, awayId = null;

            // Team ids, startIn and card data are read only inside this try. If the team database
            // or any of these reads fails, the exception is logged and they stay null, and the YC,
            // RC and AN branches then return without a notification.
            try {
                TeamDbHelper teamDbHelper = TeamDbHelper.getInstance(context, 1, FootballApplication.getInstance().countryCode);
                teamDbHelper.openDatabase();
                homeId = result.getString("homeid");
                awayId = result.getString("awayid");
                String localizedHome = teamDbHelper.getTeamName(homeId);
                String localizedAway = teamDbHelper.getTeamName(awayId);

                // A localized name from the team database replaces the name in the message only
                // when it is non-null and non-empty.
                if (localizedHome != null && !TextUtils.isEmpty(localizedHome)) {
                    homeName = localizedHome;
                }
                if (localizedAway != null && !TextUtils.isEmpty(localizedAway)) {
                    awayName = localizedAway;
                }

                if (result.has("startIn")) {
                    startIn = result.getString("startIn");
                }

                // cardFor is read only when cardForTeamId exists; if cardFor is then missing, the
                // catch below leaves cardFor null with cardForTeamId already set.
                if (result.has("cardForTeamId")) {
                    cardForTeamId = result.getString("cardForTeamId");
                    cardFor = result.getString("cardFor");
                }
            } catch (Exception e) {
                Log.e("GCM_ListenerService", "error localize team" + e.getMessage());
            }

            // Substitution names are read only when both keys exist; otherwise both stay null.
            if (result.has("subIn") && result.has("subOut")) {
                subIn = result.getString("subIn");
                subOut = result.getString("subOut");
            }

            // Defaults used when the score does not split into two parts.
            String homeScore = "0";
            String awayScore = "0";
            String status = "";
            if (result.has("status")) {
                // Example: status "67" becomes "(67')", which is appended to goal and card
                // subtitles.
                status = result.getString("status");
                status = "(" + status + "')";
            }

            // Only a two-part split replaces the defaults; index 0 is taken as the home score and
            // index 1 as the away score, e.g. "2-1" gives home "2" and away "1".
            if (scoreSplit.length == 2) {

                if (FootballApplication.isDefaultLocaleRtl()) {
                    homeScore = scoreSplit[0];
                    awayScore = scoreSplit[1];
                } else {
                    homeScore = scoreSplit[0];
                    awayScore = scoreSplit[1];
                }
            }

            String goalBy = null;
            // goalby names the side the event concerns (H, A or B); it also decides whether a P
            // event counts as a goal and which names are coloured for MP.
            if (result.has("goalby")) {
                goalBy = result.getString("goalby");
                FootballApplication.isDefaultLocaleRtl();
            }

            // check for penalty notification
            String score_pen = null;
            String homeScorePen = null;
            String awayScorePen = null;

            // Penalty score, e.g. "4 - 3" gives home 4 and away 3. A missing part or malformed
            // value is swallowed and leaves at least the away value null, which the PEN branch
            // handles in its catch.
            if (result.has("score_pen")) {
                try {
                    score_pen = result.getString("score_pen");
                    score_pen = score_pen.replace(" ", "");
                    String[] penaltySplit = score_pen.split("-");
                    if (FootballApplication.isDefaultLocaleRtl()) {
                        homeScorePen = penaltySplit[0];
                        awayScorePen = penaltySplit[1];
                    } else {
                        homeScorePen = penaltySplit[0];
                        awayScorePen = penaltySplit[1];
                    }
                } catch (Exception e) {

                }

            }

            // Defaults for every event; each branch below overwrites the ones it needs. title,
            // subTitle and titleMessageHtml are passed through Html.fromHtml, so their font tags
            // become coloured text.
            String title = "";
            String titleMessageHtml = "";

            String subTitleHtml = null;
            String subTitle = null;

            String channel = "default_channel";
            String column2Html = null;

            int icon = R.drawable.stat_notify_soccer_goal_new;

            int color = R.color.notification_default;
            Uri sound = null;

            // Goal branch: a G event, or a P event that carries goalby, both controlled by the
            // notification_type_g switch, which is on by default.
            if (matchEvent.equals("G") || (matchEvent.equals("P") && goalBy != null)) {

                if (!sharedPref.getBoolean("notification_type_g", true)) {
                    return;
                }
                // Sound precedence: sound_g first. For B, sound_g_home replaces it. For H or A,
                // the favourite-team sound wins when the scoring side is a favourite, otherwise
                // that side's own sound. An unset key keeps the previous choice.
                String goalSound = sharedPref.getString("sound_g", null);
                if (goalSound != null) {
                    sound = Uri.parse(goalSound);
                }

                title = homeName + " - " + awayName;
                // B colours both scores green and uses the goal channel.
                if ("B".equals(goalBy)) {
                    channel = getResources().getString(R.string.goal);
                    subTitleHtml = "<font color=#18CC00> " + homeScore + "</font> - <font color=#18CC00> " + awayScore + "</font>";
                    String goalSoundHome = sharedPref.getString("sound_g_home", null);

                    if (goalSoundHome != null) {
                        sound = Uri.parse(goalSoundHome);
                    }
                } else if ("H".equals(goalBy)) {
                    // H colours only the home score; e.g. 2-1 gives "<font color=#18CC00> 2</font>
                    // - 1".
                    channel = getResources().getString(R.string.goal);
                    subTitleHtml = "<font color=#18CC00> " + homeScore + "</font> - " + awayScore;
                    String goalSoundHome = sharedPref.getString("sound_g_home", null);
                    String goalSoundFavorite = sharedPref.getString("sound_g_favourite_team", null);
                    if (goalSoundFavorite != null && TeamRegistry.isFavorite(homeId, 1)) {
                        sound = Uri.parse(goalSoundFavorite);
                    } else if (goalSoundHome != null) {
                        sound = Uri.parse(goalSoundHome);
                    }

                } else if ("A".equals(goalBy)) {
                    // A colours only the away score and prefers sound_g_favourite_team when the
                    // away team is a favourite.
                    channel = getResources().getString(R.string.goal);
                    subTitleHtml = homeScore + " - <font color=#18CC00> " + awayScore + "</font>";

                    String goalSoundAway = sharedPref.getString("sound_g_away", null);
                    String goalSoundFavorite = sharedPref.getString("sound_g_favourite_team", null);
                    if (goalSoundFavorite != null && TeamRegistry.isFavorite(awayId, 1)) {
                        sound = Uri.parse(goalSoundFavorite);
                    } else if (goalSoundAway != null) {
                        sound = Uri.parse(goalSoundAway);
                    }
                } else {
                    // Any other goalby leaves the score out and keeps default_channel as the
                    // channel.
                    subTitleHtml = "";
                }

                // Example: G with goalby H, score 2-1 and status 67 gives the subtitle "<font
                // color=#18CC00> 2</font> - 1 - " plus the goal string and " (67')"; a P event
                // ends in the penalty string instead.
                if (matchEvent.equals("G")) {
                    subTitleHtml = subTitleHtml + " - " + context.getResources().getString(R.string.goal);
                    subTitle = subTitleHtml + " " + status;
                } else {
                    subTitleHtml = subTitleHtml + " - " + context.getResources().getString(R.string.penalty);
                    subTitle = subTitleHtml + " " + status;
                }
                // The expanded text and the ticker repeat both team names before the subtitle.
                column2Html = homeName + " - " + awayName + " - " + subTitle;
                titleMessageHtml = homeName + " - " + awayName + " - " + subTitle;

                color = R.color.notification_goal;
                icon = R.drawable.stat_notify_soccer_goal_new;

            } else if (matchEvent.equals("SU")) {
                // Substitution: not gated by any notification_type preference. The incoming
                // player's name is the green title and the outgoing player's name is the subtitle.
                channel = "default_channel";
                title = "<font color=#18CC00> " + subIn + "</font>";
                subTitle = "" + subOut;
                column2Html = homeName + " - " + awayName + " - " + subTitle;
                titleMessageHtml = homeName + " - " + awayName + " - " + subTitle;
                color = R.color.notification_default;
                icon = R.drawable.stat_notify_soccer_goal_new;

            } else if (matchEvent.equals("MP")) {
                // Missed penalty: gated by the same notification_type_g switch as goals, with its
                // own sound_g_missed_penalty.
                channel = getResources().getString(R.string.missed_penalty);

                String missedBy = "";
                try {
                    missedBy = result.getString("missedby");
                } catch (Exception e) {

                }

                if (!sharedPref.getBoolean("notification_type_g", true)) {
                    return;
                }
                String goalSound = sharedPref.getString("sound_g_missed_penalty", null);
                if (goalSound != null) {
                    sound = Uri.parse(goalSound);
                }

                // The names that turn red are chosen from goalby (H, A or B), not from missedby;
                // any other value leaves the title empty.
                if ("B".equals(goalBy)) {
                    title = "<font color=#cc2222> " + homeName + "</font> - <font color=#cc2222> " + awayName + "</font>";
                } else if ("H".equals(goalBy)) {
                    title = "<font color=#cc2222> " + homeName + "</font> - " + awayName;
                } else if ("A".equals(goalBy)) {
                    title = homeName + " - <font color=#cc2222> " + awayName + "</font>";
                } else {
                    title = "";
                }
                // When missedby is present, it is appended in brackets after the missed-penalty
                // text, e.g. "... (player)".
                subTitle = "" + context.getResources().getString(R.string.missed_penalty);
                if (missedBy != "") {
                    subTitle += " (" + missedBy + ")";
                }
                column2Html = title + " - " + subTitle;
                titleMessageHtml = title + " - " + subTitle;
                color = R.color.notification_rc;
                icon = R.drawable.stat_notify_soccer_goal_new;
            } else if (matchEvent.equals("HT")) {
                // Half time: off by default (notification_type_ht false), and checked only when
                // preferences are available.
                channel = getResources().getString(R.string.halftime);
                if (sharedPref != null) {
                    if (!sharedPref.getBoolean("notification_type_ht", false)) {
                        return;
                    }
                    String goalSound = sharedPref.getString("sound_ht", null);
                    if (goalSound != null) {
                        sound = Uri.parse(goalSound);
                    }
                }
                // The leading side's name is shown in green. E.g. 2-1 gives the title "<font
                // color=#18CC00> Home</font> - Away" and a subtitle of "2 - 1  " plus the
                // half-time text, with a lighter green in column2Html. Non-numeric scores make
                // parseInt throw NumberFormatException, which leaves this method because only
                // JSONException is caught.
                if (Integer.parseInt(homeScore) > Integer.parseInt(awayScore)) {
                    title = "<font color=#18CC00> " + homeName + "</font> - " + awayName;
                    subTitleHtml = homeScore + " - " + awayScore;
                    subTitle = subTitleHtml + "  " + context.getResources().getString(R.string.halftime);
                    column2Html = "<font color=#3DFFA5> " + homeName + "</font> - " + awayName + " - " + subTitle;
                } else if (Integer.parseInt(homeScore) < Integer.parseInt(awayScore)) {
                    title = homeName + " - <font color=#18CC00> " + awayName + "</font>";
                    subTitleHtml = homeScore + " - " + awayScore;
                    subTitle = subTitleHtml + "  " + context.getResources().getString(R.string.halftime);
                    column2Html = homeName + " - <font color=#3DFFA5> " + awayName + "</font> - " + subTitle;
                } else {
                    title = homeName + " - " + awayName;
                    subTitleHtml = homeScore + " - " + awayScore;
                    subTitle = subTitleHtml + "  " + context.getResources().getString(R.string.halftime);
                    column2Html = homeName + " - " + awayName + " - " + subTitle;
                }
                titleMessageHtml = homeName + " - " + awayName + " - " + subTitle;

                color = R.color.notification_default;
                icon = R.drawable.stat_notify_soccer_start_new;
            } else if (matchEvent.equals("RS")) {
                // Resumed: uses the same notification_type_ht switch as half time, with its own
                // sound_rs.
                channel = getResources().getString(R.string.resumed);
                if (sharedPref != null) {
                    if (!sharedPref.getBoolean("notification_type_ht", false)) {
                        return;
                    }
                    String goalSound = sharedPref.getString("sound_rs", null);
                    if (goalSound != null) {
                        sound = Uri.parse(goalSound);
                    }
                }
                if (Integer.parseInt(homeScore) > Integer.parseInt(awayScore)) {
                    title = "<font color=#18CC00> " + homeName + "</font> - " + awayName;
                    subTitleHtml = homeScore + " - " + awayScore;
                    subTitle = subTitleHtml + "  " + context.getResources().getString(R.string.resumed);
                    column2Html = "<font color=#3DFFA5> " + homeName + "</font> - " + awayName + " - " + subTitle;
                } else if (Integer.parseInt(homeScore) < Integer.parseInt(awayScore)) {
                    title = homeName + " - <font color=#18CC00> " + awayName + "</font>";
                    subTitleHtml = homeScore + " - " + awayScore;
                    subTitle = subTitleHtml + "  " + context.getResources().getString(R.string.resumed);
                    column2Html = homeName + " - <font color=#3DFFA5> " + awayName + "</font> - " + subTitle;
                } else {
                    title = homeName + " - " + awayName;
                    subTitleHtml = homeScore + " - " + awayScore;
                    subTitle = subTitleHtml + "  " + context.getResources().getString(R.string.resumed);
                    column2Html = homeName + " - " + awayName + " - " + subTitle;
                }
                titleMessageHtml = homeName + " - " + awayName + " - " + subTitle;

                color = R.color.notification_default;
                icon = R.drawable.stat_notify_soccer_start_new;
            } else if (matchEvent.equals("FT") || matchEvent.equals("AET")) {
                // FT and AET share this branch, which is on by default via notification_type_ft.
                channel = getResources().getString(R.string.finaltime);
                if (sharedPref != null) {
                    if (!sharedPref.getBoolean("notification_type_ft", true)) {
                        return;
                    }
                    String goalSound = sharedPref.getString("sound_ft", null);
                    if (goalSound != null) {
                        sound = Uri.parse(goalSound);
                    }
                }
                // Here a score that does not parse falls back to plain names and scores instead of
                // leaving the method.
                try {
                    if (Integer.parseInt(homeScore) > Integer.parseInt(awayScore)) {
                        title = "<font color=#18CC00> " + homeName + "</font> - " + awayName;
                        subTitleHtml = homeScore + " - " + awayScore;
                        subTitle = subTitleHtml + "  " + context.getResources().getString(R.string.finaltime);
                        column2Html = "<font color=#3DFFA5> " + homeName + "</font> - " + awayName + " - " + subTitle;
                    } else if (Integer.parseInt(homeScore) < Integer.parseInt(awayScore)) {
                        title = homeName + " - <font color=#18CC00> " + awayName + "</font>";
                        subTitleHtml = homeScore + " - " + awayScore;
                        subTitle = subTitleHtml + "  " + context.getResources().getString(R.string.finaltime);
                        column2Html = homeName + " - <font color=#3DFFA5> " + awayName + "</font> - " + subTitle;
                    } else {
                        title = homeName + " - " + awayName;
                        subTitleHtml = homeScore + " - " + awayScore;
                        subTitle = subTitleHtml + "  " + context.getResources().getString(R.string.finaltime);
                        column2Html = homeName + " - " + awayName + " - " + subTitle;
                    }
                } catch (Exception e) {
                    Log.e("GCM_ListenerService", "error processing notification " + e.getMessage());
                    title = homeName + " - " + awayName;
                    subTitleHtml = homeScore + " - " + awayScore;
                    subTitle = subTitleHtml + " " + context.getResources().getString(R.string.finaltime);
                    column2Html = homeName + " - " + awayName + " - " + subTitle;

                }
                titleMessageHtml = homeName + " - " + awayName + " - " + subTitle;
                color = R.color.notification_default;
                icon = R.drawable.stat_notify_soccer_start_new;
            } else if (matchEvent.equals("PEN")) {
                // PEN shares the full-time channel, switch and sound; the subtitle shows the match
                // score followed by the penalty score in brackets.
                channel = getResources().getString(R.string.finaltime);

                try {
                    if (sharedPref != null) {
                        if (!sharedPref.getBoolean("notification_type_ft", true)) {
                            return;
                        }
                        String goalSound = sharedPref.getString("sound_ft", null);
                        if (goalSound != null) {
                            sound = Uri.parse(goalSound);
                        }
                    }

                    // Example: score 1-1 and score_pen 4-3 give "1 - 1 (4 - 3  <penalty>) <final
                    // time>", with the home name in green.
                    subTitleHtml = homeScore + " - " + awayScore;

                    subTitleHtml += " (";
                    if (Integer.parseInt(homeScorePen) > Integer.parseInt(awayScorePen)) {
                        title = "<font color=#18CC00> " + homeName + "</font> - " + awayName;
                        subTitleHtml = subTitleHtml + homeScorePen + " - " + awayScorePen + "  " + context.getResources().getString(R.string.penalty);
                        subTitle = subTitleHtml + ") " + context.getResources().getString(R.string.finaltime);
                        column2Html = "<font color=#3DFFA5> " + homeName + "</font> - " + awayName + " - " + subTitle;
                    } else if (Integer.parseInt(homeScorePen) < Integer.parseInt(awayScorePen)) {
                        title = homeName + " - <font color=#18CC00> " + awayName + "</font>";
                        subTitleHtml = subTitleHtml + homeScorePen + " - " + awayScorePen + "  " + context.getResources().getString(R.string.penalty);
                        subTitle = subTitleHtml + ") " + context.getResources().getString(R.string.finaltime);
                        column2Html = homeName + " - <font color=#3DFFA5> " + awayName + "</font> - " + subTitle;
                    } else {
                        title = homeName + " - " + awayName;
                        subTitleHtml = subTitleHtml + homeScorePen + " - " + awayScorePen + "  " + context.getResources().getString(R.string.penalty);
                        subTitle = subTitleHtml + ") " + context.getResources().getString(R.string.finaltime);
                        column2Html = homeName + " - " + awayName + " - " + subTitle;
                    }
                } catch (Exception e) {
                    // Reached when the penalty values are missing or non-numeric; shows the plain
                    // match score with the penalty text and sets column2Html to null.
                    Log.e("GCM_ListenerService", "error penalty " + e.getMessage());
                    title = homeName + " - " + awayName;
                    subTitleHtml = homeScore + " - " + awayScore;
                    subTitle = subTitleHtml + " " + context.getResources().getString(R.string.penalty);
                    column2Html = null;
                }
                titleMessageHtml = homeName + " - " + awayName + " - " + subTitle;
                color = R.color.notification_default;
                icon = R.drawable.stat_notify_soccer_start_new;
            } else if (matchEvent.equals("ET")) {
                // Extra time: gated by notification_type_ht and played with sound_rs, like the
                // resumed event.
                channel = getResources().getString(R.string.extra_time);
                if (sharedPref != null) {
                    if (!sharedPref.getBoolean("notification_type_ht", false)) {
                        return;
                    }
                    String goalSound = sharedPref.getString("sound_rs", null);
                    if (goalSound != null) {
                        sound = Uri.parse(goalSound);
                    }
                }
                title = homeName + " - " + awayName;
                subTitle = "  " + context.getResources().getString(R.string.extra_time);
                column2Html = homeName + " - " + awayName + " - " + subTitle;
                titleMessageHtml = homeName + " - " + awayName + " - " + subTitle;

                color = R.color.notification_default;
                icon = R.drawable.stat_notify_soccer_start_new;
            } else if (matchEvent.equals("MT")) {

                // Match start: on by default via notification_type_ms.
                channel = getResources().getString(R.string.match_started);
                if (!sharedPref.getBoolean("notification_type_ms", true)) {
                    return;
                }
                String ms = sharedPref.getString("sound_ms", null);
                if (ms != null) {
                    sound = Uri.parse(ms);
                }

                title = homeName + " - " + awayName;
                subTitle = context.getResources().getString(R.string.match_started);
                column2Html = homeName + " - " + awayName + " - " + subTitle;
                titleMessageHtml = homeName + " - " + awayName + " - " + subTitle;

                color = R.color.notification_start;
                icon = R.drawable.stat_notify_soccer_start_new;
            } else if (matchEvent.equals("YC")) {
                // Yellow card: off by default; the team named by cardForTeamId is highlighted in
                // yellow.
                channel = getResources().getString(R.string.yellowcard);
                if (sharedPref != null) {
                    if (!sharedPref.getBoolean("notification_type_yc", false)) {
                        return;
                    }
                    String goalSound = sharedPref.getString("sound_yc", null);
                    if (goalSound != null) {
                        sound = Uri.parse(goalSound);
                    }
                }

                // Needs both team ids and the card team id, all read in the localizing block;
                // without them the side cannot be chosen and nothing is shown.
                if (homeId == null || awayId == null || cardForTeamId == null) {
                    return;
                }

                subTitleHtml = (context.getResources().getString(R.string.yellowcard) + " - " + cardFor);
                subTitle = subTitleHtml + " " + status;
                // Any cardForTeamId other than homeId highlights the away team.
                if (cardForTeamId.equals(homeId)) {
                    title = "<font color=#BAB706> " + homeName + "</font> - " + awayName;
                    column2Html = "<font color=#BAB706> " + homeName + "</font> - " + awayName + " - " + subTitle;
                } else {
                    title = homeName + " - <font color=#BAB706> " + awayName + "</font>";
                    column2Html = homeName + " - <font color=#BAB706> " + awayName + "</font> - " + subTitle;
                }
                // The ticker text shows only the card type, without player or minute.
                titleMessageHtml = homeName + " - " + awayName + " - " + context.getResources().getString(R.string.yellowcard);
                color = R.color.notification_yc;
                icon = R.drawable.stat_notify_soccer_red_card_new;

            } else if (matchEvent.equals("RC")) {
                // Red card: off by default; unlike the yellow card, it also requires cardFor.
                channel = getResources().getString(R.string.redcard);
                if (sharedPref != null) {
                    if (!sharedPref.getBoolean("notification_type_rc", false)) {
                        return;
                    }
                    String goalSound = sharedPref.getString("sound_rc", null);
                    if (goalSound != null) {
                        sound = Uri.parse(goalSound);
                    }
                }
                if (homeId == null || awayId == null || cardForTeamId == null || cardFor == null) {
                    return;
                }
                subTitleHtml = (context.getResources().getString(R.string.redcard) + " - " + cardFor);
                subTitle = subTitleHtml + " " + status;
                if (cardForTeamId.equals(homeId)) {
                    title = "<font color=#eb0000> " + homeName + "</font> - " + awayName;
                    column2Html = "<font color=#eb0000> " + homeName + "</font> - " + awayName + " - " + subTitle;
                } else {
                    title = homeName + " - <font color=#eb0000> " + awayName + "</font>";
                    column2Html = homeName + " - <font color=#eb0000> " + awayName + "</font> - " + subTitle;
                }
                titleMessageHtml = homeName + " - " + awayName + " - " + context.getResources().getString(R.string.redcard);

                color = R.color.notification_rc;
                icon = R.drawable.stat_notify_soccer_red_card_new;
            } else if (matchEvent.equals("AN")) {
                // Announcement: off by default, and requires startIn.
                channel = getResources().getString(R.string.announcement);
                if (sharedPref != null) {
                    if (!sharedPref.getBoolean("notification_type_an", false)) {
                        return;
                    }
                    String goalSound = sharedPref.getString("sound_an", null);

                    if (goalSound != null) {
                        sound = Uri.parse(goalSound);
                    }
                }
                if (startIn == null) {
                    return;
                }
                title = homeName + " - " + awayName;
                subTitle = "";
                try {
                    // starts_in is a format string filled with startIn; if formatting fails, the
                    // subtitle stays empty.
                    subTitle = subTitle + context.getResources().getString(R.string.starts_in, "" + startIn);
                } catch (Exception e) {

                }

                column2Html = homeName + " - " + awayName + " - " + subTitle;
                titleMessageHtml = homeName + " - " + awayName + " - " + subTitle;
                color = R.color.notification_an;
                icon = R.drawable.stat_notify_soccer_anouncment;
            } else {
                // Unknown event types produce no notification.
                return;
            }

            // With notification_wake_enabled on, or whenever preferences are unavailable, a wake
            // lock is acquired and released right away before the notification is built; failures
            // there are only logged.
            try {
                if (sharedPref != null) {
                    if (sharedPref.getBoolean("notification_wake_enabled", false)) {
                        WakeLockManager.acquireWakeLock(context);
                        WakeLockManager.releaseWakeLock();
                    }
                } else {
                    WakeLockManager.acquireWakeLock(context);
                    WakeLockManager.releaseWakeLock();
                }
            } catch (Exception e) {
                Log.e("GCM_ListenerService", "error wakelocker" + e.getMessage());
                e.printStackTrace();
            }

            if (column2Html != null) {
                new Handler(context.getMainLooper());
                try {
                    FootballApplication.isDefaultLocaleRtl();
                } catch (Exception e) {

                }
            }

            // Tapping the notification opens MainActivity with the match id; SINGLE_TOP with
            // CLEAR_TOP reuses a running MainActivity, clearing activities above it, instead of
            // starting another.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("matchid", "" + matchId);

            // After the cast to long, this gives a random id from 0 to 1234566.
            double rand = new Random().nextDouble();
            rand = rand * 1234567;

            // for generic alaram / notification manager
            intent.putExtra("intent_id", (long) rand);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The timestamp URI makes each intent's data different, so PendingIntent.getActivity
            // with the fixed request code 0 returns a new pending intent rather than an earlier
            // one with old extras; the pending intent is immutable.
            intent.setData(Uri.parse("content://" + time));

            // this one is used for notification manager
            PendingIntent cIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // Without a chosen sound, the system default notification sound is used, so sound is
            // non-null from here on.
            if (sound == null) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            // Patch Right to Left language

            if (FootballApplication.isDefaultLocaleRtl()) {
                // U+200F is the Unicode right-to-left mark; wrapping the texts in it keeps them
                // right-to-left in RTL locales.
                char rlm = '\u200f';
                subTitle = rlm + subTitle + rlm;
                title = rlm + title + rlm;
                titleMessageHtml = rlm + titleMessageHtml + rlm;
            }

            boolean vibrate = true;
            boolean enableOnScreenNotifPush = false;
            // Defaults when preferences are unavailable: vibrate, and no separate channel per
            // sound and vibration.
            if (sharedPref != null) {
                vibrate = sharedPref.getBoolean("notification_vibration_enabled", true);
                enableOnScreenNotifPush = sharedPref.getBoolean("overwrite_default_push_notification_behavior", false);
            }
            final NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            int notificationImportance = NotificationManager.IMPORTANCE_DEFAULT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // From Android O, sound and vibration belong to the channel. With
                // overwrite_default_push_notification_behavior on, the id is built from the
                // channel name, the sound's path and the vibrate flag, so each combination gets
                // its own channel and a changed sound leads to a new channel.
                String channelId = channel;
                if (enableOnScreenNotifPush) {
                    channelId = NotificationChannelHelper.buildChannelId(channel, sound.getPath(), vibrate);
                }

                NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelId);

                // A channel is created only once per id and later messages reuse it, so the
                // importance, sound and vibration chosen at creation stay in force.
                if (notificationChannel == null) {
                    boolean prio_high = false;
                    if (sharedPref != null) {
                        // High importance is on by default, but only when preferences are
                        // available.
                        prio_high = sharedPref.getBoolean("notification_high_prio_enabled", true);
                    }
                    if (prio_high) {
                        notificationImportance = NotificationManager.IMPORTANCE_HIGH;
                    }

                    notificationChannel = NotificationChannelFactory.createNotificationChannel(
                            channelId,
                            channel,
                            notificationImportance
                    );
                    notificationChannel.enableLights(true);
                    notificationChannel.setDescription("");
                    // Sound and vibration are set on the channel only when the override preference
                    // is on; otherwise the new channel keeps its defaults.
                    boolean overWriteBehaviour = sharedPref.getBoolean("overwrite_default_push_notification_behavior", false);
                    if (overWriteBehaviour) {
                        if (vibrate) {
                            notificationChannel.enableVibration(true);
                            notificationChannel.shouldVibrate();
                            // Off/on durations in milliseconds: wait 0, vibrate 100, wait 0,
                            // vibrate 100.
                            notificationChannel.setVibrationPattern(new long[]{0, 100, 0, 100});
                        }

                        if (sound != null) {
                            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                            notificationChannel.setSound(sound, audioAttributes);
                        }
                    }

                    mNotificationManager.createNotificationChannel(notificationChannel);
                    notificationChannel.setImportance(notificationImportance);
                }
                // The builder below must use the id of the channel just found or created.
                channel = channelId;
            }

            // Priority -1 is PRIORITY_LOW, which applies before Android O, where there are no
            // channels; setGroup(matchId) groups notifications of the same match.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel);
            mBuilder.setAutoCancel(true)
                    .setPriority(-1)
                    .setWhen(time)
                    .setSmallIcon(icon)
                    .setTicker(Html.fromHtml(titleMessageHtml))
                    .setGroup(matchId)
                    .setContentIntent(cIntent)
                    .setSound(sound)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_logo))
                    .setColor(ContextCompat.getColor(context, color))
                    .setContentText(Html.fromHtml(subTitle))
                    .setContentTitle(Html.fromHtml(title));

            if (sound != null) {
                mBuilder.setSound(sound);
            }
            // Waits 0 ms, then vibrates for 200 ms.
            mBuilder.setVibrate(new long[]{0, 200});

            // setDefaults flags: -1 is DEFAULT_ALL; 6 combines DEFAULT_VIBRATE and DEFAULT_LIGHTS,
            // so the sound set above stays in use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setDefaults(-1);
            } else {
                mBuilder.setDefaults(6);
            }
            if (sharedPref != null) {
                // With vibration turned off, the pattern is a single 1 ms delay with no vibration,
                // and the defaults drop DEFAULT_VIBRATE: 5 keeps sound and lights, 4 keeps lights
                // only.
                if (!sharedPref.getBoolean("notification_vibration_enabled", true)) {
                    mBuilder.setVibrate(new long[]{1});
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mBuilder.setDefaults(5);
                    } else {
                        mBuilder.setDefaults(4);
                    }
                }
            }

            Notification not = mBuilder.build();

            try {
                // The numeric match id is the notification id, so each new event for a match
                // replaces its previous notification, e.g. matchid "12345" posts as id 12345; a
                // non-numeric id falls back to 1, which all such matches share.
                int notId = 0;
                notId = Integer.parseInt(matchId);
                mNotificationManager.notify(notId, not);
            } catch (NumberFormatException e) {
                mNotificationManager.notify(1, not);
            }
        } catch (JSONException e) {
            //nothing to do
        }
    }

    /**
     * Static bridge called from the favourites callback in onMessageReceived, which passes the
     * application context; the builder itself still uses the service as its context.
     */
    static void showNotificationFrom(FCMListenerService fcmListenerService, Context applicationContext, String msg) {
        fcmListenerService.showNotification(applicationContext, msg);
    }
}
