/*
 * Turns incoming push messages about football matches into a toast and a system notification.
 * onMessageReceived takes a JSON string from the message bundle, waits for the favourite teams to
 * load, then passes the string to showNotification. showNotification parses the match fields and
 * localizes the team names. For each event type it picks colours, icon, sound and channel,
 * honouring per-type user preferences, and it may return early to drop the message. The texts it
 * builds feed a toast on the main thread and a notification that opens LoaderActivity for the
 * match, posted under an id derived from the match id.
 */
package com.melvibex.combined.util.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmListenerService;
import com.melvibex.combined.activity.LoaderActivity;
import com.melvibex.common.res.R;
import com.melvibex.football.base.application.FootballApplication;
import callbacks.FavoritesCallback;
import com.melvibex.football.base.util.FavouriteTeams;
import com.melvibex.football.base.util.NotificationChannels;
import com.melvibex.football.base.util.TeamLocalizer;
import com.melvibex.football.base.util.WakeLockHelper;

import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push receiver for match events; it keeps no fields, so each message is handled independently
 * from its own bundle.
 */
public class GCMListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(final String from, final Bundle data) {
        // Any exception thrown while reading the bundle or starting the favourites load is
        // reported to Crashlytics instead of escaping the service callback.
        try {
            final String message = data.getString("message");
            // Bundles without a "message" entry are ignored and produce no toast or notification.
            if(message != null) {
                // Showing the notification from inside the favourites callback means the goal
                // branches of showNotification run only after FavouriteTeams.load has reported
                // back, so their FavouriteTeams.isFavourite checks run against the loaded list.
                FavouriteTeams.load(getApplicationContext(), new FavoritesCallback() {
                    @Override
                    public void onFavoritesLoaded(LinkedHashMap teams) {
                        showNotification(getApplicationContext(), message);
                    }
                });
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds and posts one notification from a JSON payload. Steps run in order: read preferences,
     * parse fields, choose texts and sound per event type, optionally wake the device, show a
     * toast, create the channel if needed, then notify. Every early return drops the event
     * silently.
     */
    private void showNotification(Context context, String message) {

        // Taken once so that the notification timestamp and the intent data URI share the same
        // millisecond value.
        long unixTime = System.currentTimeMillis();
        String homeId = null;
        String awayId = null;
        String cardFor = null;
        String cardForTeamId = null;
        String startIn = null;

        // The icon is a colour resource id, later resolved into the notification accent colour;
        // event branches replace it, and smallIcon, with event-specific resources.
        int icon = R.color.notification_default;
        int smallIcon = R.drawable.smallball;
        Uri soundUri = null;

        // Used as the channel id when an event branch does not choose one. On API 26 and above it
        // also becomes the channel's visible name.
        String notificationChannelId = "default_channel";

        // load preferences
        SharedPreferences prefs = null;
        // prefs stays null if the default preferences cannot be opened. Most later reads test for
        // null first and fall back to defaults, such as vibration on and no custom sound.
        try{
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }catch (Exception e){
            Log.e("GCM_ListenerService", "error processing notification "+e.getMessage());
        }

        JSONObject data;
        String matchId;
        String home;
        String away;
        String type;
        String[] score;
        String subIn = null;
        String subOut = null;
        String awayScore;
        String homeScore;
        String goalby = null;
        String status = "";
        String homePenaltyScore = null;
        String awayPenaltyScore = null;
        // Any JSONException in this block, such as a missing matchid, home, away, type or score,
        // aborts the whole notification.
        try {
            data = new JSONObject(message);
            // The returned value is discarded. The call only makes a payload without a "message"
            // key throw and be dropped.
            data.getString("message");
            matchId = data.getString("matchid");

            home = data.getString("home");
            away = data.getString("away");
            type = data.getString("type");
            // Spaces are removed before splitting, so "2 - 1" becomes ["2", "1"]. Negative numbers
            // cannot be represented, because every '-' splits.
            score = data.getString("score").replace(" ", "").split("-");

            // Localization and the optional id fields are isolated here. If any step fails, the
            // raw team names are kept, cardFor is cleared, and homeId or awayId may stay null,
            // which later makes the card events return early.
            try {
                TeamLocalizer teamLocalizer = TeamLocalizer.getInstance(context, 1, FootballApplication.getInstance().countryCode);
                teamLocalizer.open();
                homeId = data.getString("homeid");
                awayId = data.getString("awayid");

                String homeLocalized = teamLocalizer.localize(homeId);
                String awayLocalized = teamLocalizer.localize(awayId);
                // Only a non-empty localized name replaces the name sent in the payload.
                if (homeLocalized != null && !TextUtils.isEmpty(homeLocalized)) {
                    home = homeLocalized;
                }
                if (awayLocalized != null && !TextUtils.isEmpty(awayLocalized)) {
                    away = awayLocalized;
                }

                if(data.has("startIn")){
                    startIn = data.getString("startIn");
                }

                // Both card fields are read together. If cardFor is missing, getString throws and
                // the catch below resets cardFor to null.
                if (data.has("cardForTeamId")) {
                    cardForTeamId = data.getString("cardForTeamId");
                    cardFor = data.getString("cardFor");
                }
            } catch (Exception e) {
                Log.e("GCM_ListenerService", "error localize team" + e.getMessage());
                cardFor = null;
            }

            // Both substitution names must be present; otherwise both stay null.
            if(data.has("subIn") && data.has("subOut")){
                subIn = data.getString("subIn");
                subOut = data.getString("subOut");
            }

            // A score that does not split into exactly two parts, for example "" or "1-1-0", falls
            // back to "0" and "0" for both sides.
            if (score.length == 2) {
                if (FootballApplication.isDefaultLocaleRtl()) {
                    homeScore = score[0];
                    awayScore = score[1];
                    Log.d("GCM_ListenerService", "com.melvibex.base.application is RTL. reverse score to " + homeScore + " - " + awayScore);
                } else {
                    homeScore = score[0];
                    awayScore = score[1];
                }
            } else {
                homeScore = "0";
                awayScore = "0";
            }

            // The status is wrapped as minutes in parentheses, so a status of 67 becomes "(67')".
            // Without it, status stays an empty string and the texts end with a trailing space.
            if (data.has("status")) {
                status = "(" + data.getString("status") + "')";
            }

            if (data.has("goalby")) {
                goalby = data.getString("goalby");
                if (FootballApplication.isDefaultLocaleRtl()) {

                }
            }

            // The penalty score is optional. A malformed value such as "4" leaves homePenaltyScore
            // set and awayPenaltyScore null, which the "PEN" branch later handles in its catch.
            if (data.has("score_pen")) {
                try {
                    String[] penalty_score = data.getString("score_pen").replace(" ", "").split("-");
                    if (FootballApplication.isDefaultLocaleRtl()) {
                        homePenaltyScore = penalty_score[0];
                        awayPenaltyScore = penalty_score[1];
                    } else {
                        homePenaltyScore = penalty_score[0];
                        awayPenaltyScore = penalty_score[1];
                    }
                } catch (Exception e) {
                    awayPenaltyScore = null;
                }
            }
        } catch (JSONException e) {
            return;
        }

        // The type branches fill four texts. msg becomes the notification title, score_text the
        // secondary line, longMsg the main text, and shortMsg the toast, which is skipped when
        // shortMsg is null.
        String score_text = "";
        String longMsg = "";
        String shortMsg = "";
        String msg = "";

        // goals
        if (type.equals("G") || (type.equals("P") && goalby != null)) {

            icon = R.color.notification_goal;

            if (!Boolean.valueOf(prefs.getBoolean("notification_type_g", true))) {
                Log.d("GCM_ListenerService", "ignore notification -> disabled");
                return;
            }

            // "sound_g" is the base goal sound. The goalby cases below may replace it with a
            // side-specific or favourite-team sound.
            if (prefs != null) {
                String sound = prefs.getString("sound_g", null);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }

            String goalScore;

            // goal by both teams
            if ("B".equals(goalby)) {

                goalScore = "<font color=#18CC00>" + " " + homeScore + "</font>" + " - " + "<font color=#18CC00>" + " " + awayScore + "</font>";
                notificationChannelId = getResources().getString(R.string.goal);
                if (prefs != null) {
                    String sound = prefs.getString("sound_g_home", null);
                    if (sound != null) {
                        soundUri = Uri.parse(sound);
                    }
                }
            } else if ("H".equals(goalby)) {

                notificationChannelId = getResources().getString(R.string.match_started);
                goalScore = "<font color=#18CC00>" + " " + homeScore + "</font>" + " - " + "" + awayScore;
                if (prefs != null) {
                    String sound = prefs.getString("sound_g_home", null);
                    String soundFavouriteTeam = prefs.getString("sound_g_favourite_team", null);
                    // The favourite-team sound wins only when it is configured and the scoring
                    // home team is a favourite; otherwise the home goal sound is used if set, and
                    // failing both, the earlier "sound_g" value stays.
                    if (soundFavouriteTeam != null && FavouriteTeams.isFavourite(homeId, 1)) {
                        soundUri = Uri.parse(soundFavouriteTeam);
                    } else if (sound != null) {
                        soundUri = Uri.parse(sound);
                    }
                }
            } else if ("A".equals(goalby)) {

                notificationChannelId = "default_channel";
                goalScore = "" + homeScore + " - " + "<font color=#18CC00>" + " " + awayScore + "</font>";
                if (prefs != null) {
                    String sound = prefs.getString("sound_g_away", null);
                    String soundFavouriteTeam = prefs.getString("sound_g_favourite_team", null);
                    if (soundFavouriteTeam != null && FavouriteTeams.isFavourite(awayId, 1)) {
                        soundUri = Uri.parse(soundFavouriteTeam);
                    } else if (sound != null) {
                        soundUri = Uri.parse(sound);
                    }
                }
            } else {
                notificationChannelId = "default_channel";
                goalScore = "";
            }


            msg = home + " - " + away;

            // For example, home goal 2-1 at minute 67 gives score_text with a green "2", then " -
            // 1 - ", the goal string and "(67')". A "P" event uses the penalty string in place of
            // the goal string.
            if (type.equals("G")) {
                score_text = goalScore + " - " + context.getResources().getString(R.string.goal) + " " + status;
            } else {
                score_text = goalScore + " - " + context.getResources().getString(R.string.penalty) + " " + status;
            }
            shortMsg = home + " - " + away + " - " + score_text;

            longMsg = home + " - " + away + " - " + score_text;

        } else if (type.equals("MP")) {

            // Type "MP" is gated by the same "notification_type_g" preference as goals, but uses
            // its own missed-penalty sound and red colouring of the team names chosen by goalby.
            notificationChannelId = getResources().getString(R.string.missed_penalty);

            String missedBy = "";
            // A missing "missedby" leaves missedBy empty, and score_text then carries no player
            // suffix.
            try {
                missedBy = data.getString("missedby");
            } catch (Exception e) {
                // the player who missed is optional
            }

            icon = R.color.notification_rc;

            if (!Boolean.valueOf(prefs.getBoolean("notification_type_g", true))) {
                Log.d("GCM_ListenerService", "ignore notification -> disabled");
                return;
            }

            if (prefs != null) {
                String sound = prefs.getString("sound_g_missed_penalty", null);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }

            if (goalby.equals("B")) {
                msg = "<font color=#cc2222>" + " " + home + "</font>" + " - " + "<font color=#cc2222>" + " " + away + "</font>";
            } else if (goalby.equals("H")) {
                msg = "<font color=#cc2222>" + " " + home + "</font>" + " - " + away;
            } else if (goalby.equals("A")) {
                msg = home + " - " + "<font color=#cc2222>" + " " + away + "</font>";
            } else {
                msg = "";
            }

            score_text = "" + context.getResources().getString(R.string.missed_penalty);
            if (!missedBy.equals("")) {
                score_text = score_text + " (" + missedBy + ")";
            }
            shortMsg = msg + " - " + score_text;
            longMsg = msg + " - " + score_text;

        } else if (type.equals("MT")) {

            // Type "MT" shows no score, only the team names and the match_started string, with the
            // whistle small icon.
            notificationChannelId = getResources().getString(R.string.match_started);

            icon = R.color.notification_start;

            if (!Boolean.valueOf(prefs.getBoolean("notification_type_ms", true))) {
                Log.d("GCM_ListenerService", "ignore notification -> disabled");
                return;
            }

            if (prefs != null) {
                String sound = prefs.getString("sound_ms", null);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }

            longMsg = home + " - " + away + " - " + context.getResources().getString(R.string.match_started);
            msg = home + " - " + away;
            score_text = context.getResources().getString(R.string.match_started);
            shortMsg = home + " - " + away + " - " + score_text;
            smallIcon = R.drawable.ic_stat_whissle;

        } else if ((type.equals("FT") || type.equals("AET"))) {

            notificationChannelId = getResources().getString(R.string.finaltime);

            if (prefs != null && !Boolean.valueOf(prefs.getBoolean("notification_type_ft", true))) {
                Log.d("GCM_ListenerService", "ignore notification -> disabled");
                return;
            }

            if (prefs != null) {
                String sound = prefs.getString("sound_ft", null);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }



            try {
                // For example, "3" and "1" make the home name green; "1" and "1" take the draw
                // branch. A non-numeric score throws and is caught below.
                if (Integer.parseInt(homeScore) > Integer.parseInt(awayScore)) {
                    msg = "<font color=#18CC00>" + " " + home + "</font>" + " - " + away;
                    score_text = homeScore + " - " + awayScore + "  " + context.getResources().getString(R.string.finaltime);
                    shortMsg = "<font color=#3DFFA5>" + " " + home + "</font>" + " - " + away + " - " + score_text;
                } else if (Integer.parseInt(homeScore) < Integer.parseInt(awayScore)) {
                    msg = home + " - " + "<font color=#18CC00>" + " " + away + "</font>";
                    score_text = homeScore + " - " + awayScore + "  " + context.getResources().getString(R.string.finaltime);
                    shortMsg = home + " - " + "<font color=#3DFFA5>" + " " + away + "</font>" + " - " + score_text;
                } else {
                    msg = home + " - " + away;
                    score_text = homeScore + " - " + awayScore + "  " + context.getResources().getString(R.string.finaltime);
                    shortMsg = home + " - " + away + " - " + score_text;
                }

            } catch (Exception e) {
                Log.e("GCM_ListenerService", "error processing notification " + e.getMessage());
                msg = home + " - " + away;
                score_text = homeScore + " - " + awayScore + " " + context.getResources().getString(R.string.finaltime);
                shortMsg = home + " - " + away + " - " + score_text;
            }
            longMsg = home + " - " + away + " - " + score_text;
            smallIcon = R.drawable.ic_stat_whissle;

        } else if (type.equals("PEN")) {

            // Type "PEN" is gated and voiced like full time, but decides the highlighted winner
            // from the penalty scores, not the regular score.
            notificationChannelId = getResources().getString(R.string.finaltime);

            try {
                if (prefs != null && !Boolean.valueOf(prefs.getBoolean("notification_type_ft", true))) {
                    Log.d("GCM_ListenerService", "ignore notification -> disabled");
                    return;
                }

                if (prefs != null) {
                    String sound = prefs.getString("sound_ft", null);
                    if (sound != null) {
                        soundUri = Uri.parse(sound);
                    }
                }

                // Example: score 1-1 and penalties 4-3 give "1 - 1 (4 - 3  " plus the penalty
                // string, then ") " plus the finaltime string, with the home name green.
                score_text = homeScore + " - " + awayScore + " (";
                if (Integer.parseInt(homePenaltyScore) > Integer.parseInt(awayPenaltyScore)) {
                    msg = "<font color=#18CC00>" + " " + home + "</font>" + " - " + away;
                    score_text = score_text + homePenaltyScore + " - " + awayPenaltyScore + "  " + context.getResources().getString(R.string.penalty);
                    score_text += ") " + context.getResources().getString(R.string.finaltime);
                    shortMsg = "<font color=#3DFFA5>" + " " + home + "</font>" + " - " + away + " - " + score_text;
                } else if (Integer.parseInt(homePenaltyScore) < Integer.parseInt(awayPenaltyScore)) {
                    msg = home + " - " + "<font color=#18CC00>" + " " + away + "</font>";
                    score_text = score_text + homePenaltyScore + " - " + awayPenaltyScore + "  " + context.getResources().getString(R.string.penalty);
                    score_text += ") " + context.getResources().getString(R.string.finaltime);
                    shortMsg = home + " - " + "<font color=#3DFFA5>" + " " + away + "</font>" + " - " + score_text;
                } else {
                    msg = home + " - " + away;
                    score_text = score_text + homePenaltyScore + " - " + awayPenaltyScore + "  " + context.getResources().getString(R.string.penalty);
                    score_text += ") " + context.getResources().getString(R.string.finaltime);
                    shortMsg = home + " - " + away + " - " + score_text;
                }
            } catch (Exception e) {
                Log.e("GCM_ListenerService", "error penalty " + e.getMessage());
                msg = home + " - " + away;
                score_text = homeScore + " - " + awayScore + " " + context.getResources().getString(R.string.penalty);
                shortMsg = null;
            }
            longMsg = home + " - " + away + " - " + score_text;
            smallIcon = R.drawable.ic_stat_whissle;

        } else if (type.equals("HT")) {

            notificationChannelId = getResources().getString(R.string.halftime);

            // The "notification_type_ht" preference defaults to false, so with no stored value
            // half-time events are dropped. The same key also gates the "RS" and "ET" types.
            if (prefs != null) {
                if (!Boolean.valueOf(prefs.getBoolean("notification_type_ht", false))) {
                    Log.d("GCM_ListenerService", "ignore notification -> disabled");
                    return;
                }

                String sound = prefs.getString("sound_ht", null);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }

            // These parseInt calls are not guarded. The two-part fallback above covers malformed
            // splits, but a non-numeric part here throws NumberFormatException out of
            // showNotification.
            if (Integer.parseInt(homeScore) > Integer.parseInt(awayScore)) {
                msg = "<font color=#18CC00>" + " " + home + "</font>" + " - " + away;
                score_text = homeScore + " - " + awayScore + "  " + context.getResources().getString(R.string.halftime);
                shortMsg = "<font color=#3DFFA5>" + " " + home + "</font>" + " - " + away + " - " + score_text;
            } else if (Integer.parseInt(homeScore) < Integer.parseInt(awayScore)) {
                msg = home + " - " + "<font color=#18CC00>" + " " + away + "</font>";
                score_text = homeScore + " - " + awayScore + "  " + context.getResources().getString(R.string.halftime);
                shortMsg = home + " - " + "<font color=#3DFFA5>" + " " + away + "</font>" + " - " + score_text;
            } else {
                msg = home + " - " + away;
                score_text = homeScore + " - " + awayScore + "  " + context.getResources().getString(R.string.halftime);
                shortMsg = home + " - " + away + " - " + score_text;
            }

            longMsg = home + " - " + away + " - " + score_text;
            smallIcon = R.drawable.ic_stat_whissle;
        } else if (type.equals("RS")) {

            notificationChannelId = getResources().getString(R.string.resumed);

            if (prefs != null) {
                if (!Boolean.valueOf(prefs.getBoolean("notification_type_ht", false))) {
                    Log.d("GCM_ListenerService", "ignore notification -> disabled");
                    return;
                }

                String sound = prefs.getString("sound_rs", null);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }

            if (Integer.parseInt(homeScore) > Integer.parseInt(awayScore)) {
                msg = "<font color=#18CC00>" + " " + home + "</font>" + " - " + away;
                score_text = homeScore + " - " + awayScore + "  " + context.getResources().getString(R.string.resumed);
                shortMsg = "<font color=#3DFFA5>" + " " + home + "</font>" + " - " + away + " - " + score_text;
            } else if (Integer.parseInt(homeScore) < Integer.parseInt(awayScore)) {
                msg = home + " - " + "<font color=#18CC00>" + " " + away + "</font>";
                score_text = homeScore + " - " + awayScore + "  " + context.getResources().getString(R.string.resumed);
                shortMsg = home + " - " + "<font color=#3DFFA5>" + " " + away + "</font>" + " - " + score_text;
            } else {
                msg = home + " - " + away;
                score_text = homeScore + " - " + awayScore + "  " + context.getResources().getString(R.string.resumed);
                shortMsg = home + " - " + away + " - " + score_text;
            }


            longMsg = home + " - " + away + " - " + score_text;
            smallIcon = R.drawable.ic_stat_whissle;
        } else if (type.equals("ET")) {

            notificationChannelId = getResources().getString(R.string.extra_time);

            if (prefs != null) {
                if (!Boolean.valueOf(prefs.getBoolean("notification_type_ht", false))) {
                    Log.d("GCM_ListenerService", "ignore notification -> disabled");
                    return;
                }

                String sound = prefs.getString("sound_rs", null);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }

            msg = home + " - " + away;
            score_text = "" + "  " + context.getResources().getString(R.string.extra_time);
            shortMsg = home + " - " + away + " - " + score_text;
            longMsg = home + " - " + away + " - " + score_text;
            smallIcon = R.drawable.ic_stat_whissle;
        } else if (type.equals("RC")) {

            // Red card events are off by default, because "notification_type_rc" defaults to
            // false.
            notificationChannelId = getResources().getString(R.string.redcard);

            icon = R.color.notification_rc;

            if (prefs != null) {
                if (!Boolean.valueOf(prefs.getBoolean("notification_type_rc", false))) {
                    Log.d("GCM_ListenerService", "ignore notification -> disabled");
                    return;
                }

                String sound = prefs.getString("sound_rc", null);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }

            // A red card needs both team ids, the carded team id and the player text. Any missing
            // value drops the event after the preference check.
            if (homeId == null || awayId == null || cardForTeamId == null || cardFor == null) {
                return;
            }
            String red_card = context.getResources().getString(R.string.redcard);

            score_text = red_card + " - " + cardFor + " " + status;

            // The carded side is found by comparing cardForTeamId with homeId. Any id that does
            // not match the home team colours the away team instead.
            if (cardForTeamId.equals(homeId)) {
                msg = "<font color=#eb0000>" + " " + home + "</font>" + " - " + away;
                shortMsg = "<font color=#eb0000>" + " " + home + "</font>" + " - " + away + " - " + score_text;
            } else {
                msg = home + " - " + "<font color=#eb0000>" + " " + away + "</font>";
                shortMsg = home + " - " + "<font color=#eb0000>" + " " + away + "</font>" + " - " + score_text;
            }

            longMsg = home + " - " + away + " - " + context.getResources().getString(R.string.redcard);
            smallIcon = R.drawable.ic_stat_card;
        } else if (type.equals("YC")) {

            // Yellow cards mirror red cards, with their own preference, default off, their own
            // sound and colour. The early return below does not test cardFor.
            notificationChannelId = getResources().getString(R.string.yellowcard);

            icon = R.color.notification_yc;

            if (prefs != null) {
                if (!Boolean.valueOf(prefs.getBoolean("notification_type_yc", false))) {
                    Log.d("GCM_ListenerService", "ignore notification -> disabled");
                    return;
                }

                String sound = prefs.getString("sound_yc", null);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }

            if (homeId == null || awayId == null || cardForTeamId == null) {
                return;
            }
            String yellow_card = context.getResources().getString(R.string.yellowcard);
            score_text = yellow_card + " - " + cardFor + " " + status;
            if (cardForTeamId.equals(homeId)) {
                msg = "<font color=#BAB706>" + " " + home + "</font>" + " - " + away;
                shortMsg = "<font color=#BAB706>" + " " + home + "</font>" + " - " + away + " - " + score_text;
            } else {
                msg = home + " - " + "<font color=#BAB706>" + " " + away + "</font>";
                shortMsg = home + " - " + "<font color=#BAB706>" + " " + away + "</font>" + " - " + score_text;
            }
            longMsg = home + " - " + away + " - " + context.getResources().getString(R.string.yellowcard);
            smallIcon = R.drawable.ic_stat_card;
        } else if (type.equals("SU")) {

            msg = "<font color=#18CC00>" + " " + subIn + "</font>";
            score_text = subOut + "";

            shortMsg = home + " - " + away + " - " + subOut + "";
            longMsg = home + " - " + away + " - " + subOut + "";
        } else if (type.equals("AN")) {

            // Type "AN" is off by default and needs a "startIn" value; without one it returns
            // after the preference and sound checks.
            notificationChannelId = getResources().getString(R.string.announcement);
            icon = R.color.notification_an;

            if (prefs != null) {
                if (!Boolean.valueOf(prefs.getBoolean("notification_type_an", false))) {
                    Log.d("GCM_ListenerService", "ignore notification -> disabled");
                    return;
                }

                String sound = prefs.getString("sound_an", null);

                Log.d("GCM_ListenerService", "notification an sound = " + sound);
                if (sound != null) {
                    soundUri = Uri.parse(sound);
                }
            }

            if(startIn == null){
                return;
            }
            msg = home + " - " + away;
            // starts_in is a format string that receives startIn as its argument. If formatting
            // fails, score_text stays empty and the text ends in " - ".
            try {
                score_text = "" + context.getResources().getString(R.string.starts_in, startIn + "");
            }catch (Exception e){
            }

            longMsg = home + " - " + away + " - " + score_text;
            shortMsg = longMsg;
            smallIcon = R.drawable.ic_stat_anouncement;
        } else {
            Log.d("GCM_ListenerService", "ignore notification " + type);
            return;
        }


        boolean notificationWakeEnabled = true;

        // allow notifications
        Log.d("GCM_ListenerService", "allow notification");
        // With preferences available, the device is woken only if "notification_wake_enabled" is
        // true (default false). Without preferences it is always woken. The lock is acquired and
        // released at once.
        try {
            if (prefs != null) {
                notificationWakeEnabled = prefs.getBoolean("notification_wake_enabled", false);

                if (notificationWakeEnabled) {
                    WakeLockHelper.acquire(context);
                    WakeLockHelper.release();
                }
            } else {
                WakeLockHelper.acquire(context);
                WakeLockHelper.release();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


        if(shortMsg != null){


            // A Toast needs a thread with a Looper, so it is posted to the main looper instead of
            // being shown from the thread that called this method.
            final Handler mainHandler = new Handler(context.getMainLooper());

            try {
                final String finalShortMsg;
                // In right-to-left locales the text is wrapped in U+200F right-to-left marks, so
                // the mixed names and scores keep right-to-left direction. The title and texts get
                // the same wrapping further down.
                if (FootballApplication.isDefaultLocaleRtl()) {
                    finalShortMsg = '\u200F'+shortMsg+'\u200F';
                } else {
                    finalShortMsg = shortMsg;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The toast renders the font tags through Html.fromHtml, and failures
                            // while showing it are swallowed.
                            Toast.makeText(context, Html.fromHtml(finalShortMsg), Toast.LENGTH_LONG).show();
                        }catch (Exception e){
                        }
                    }
                });
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        // pending intent
        Intent intResult = new Intent(context, LoaderActivity.class);
        // LoaderActivity receives the match id and a random intent_id. (long)(1234567 *
        // nextDouble()) lies between 0 and 1234566.
        intResult.putExtra("matchid", matchId);
        intResult.putExtra("intent_id", (long) (1234567L * new Random().nextDouble()));
        intResult.addFlags(1073741824);
        // The data URI holds the timestamp, so intents created at different milliseconds differ
        // under Intent.filterEquals. PendingIntent.getActivity with request code 0 then does not
        // hand back an earlier PendingIntent with its old match id.
        intResult.setData(Uri.parse("content://" + unixTime));

        PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, intResult, 0);

        //set custom or default sound
        if (soundUri == null) {
            Log.d("GCM_ListenerService", "play default notification sound");
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            Log.d("GCM_ListenerService", "play custom notification sound");
        }

        if (FootballApplication.isDefaultLocaleRtl()) {
            longMsg = '\u200F'+longMsg+'\u200F';
            msg = '\u200F'+msg+'\u200F';
            score_text = '\u200F'+score_text+'\u200F';
        }

        boolean notificationVibration = true;
        boolean overWriteDefaultNotification = false;

        // Vibration defaults to on and the channel override to off when no preferences are stored.
        if (prefs != null) {
            notificationVibration = prefs.getBoolean("notification_vibration_enabled", true);
            overWriteDefaultNotification = prefs.getBoolean("overwrite_default_push_notification_behavior", false);
        }

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Android keeps a channel's sound and vibration as set
        // when it was created, so the settings below take effect only the first time a given
        // channel id is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // the event channel id doubles as the visible channel name
            String channelName = notificationChannelId;

            if(overWriteDefaultNotification){
                // With the override preference on, the channel id comes from the sound path and
                // vibration flag instead of the event type.
                notificationChannelId = NotificationChannels.getChannelId(soundUri.getPath(), notificationVibration);
            }

            Log.d("GCM_ListenerService", "notification on channel " + notificationChannelId);

            // check if channel exist
            NotificationChannel channel = notificationManager.getNotificationChannel(notificationChannelId);
            // An existing channel is reused unchanged, so changing the sound or vibration
            // preference later has no effect on it.
            if (channel != null) {
                Log.d("GCM_ListenerService", "no need te create channel " + notificationChannelId + ". Already created");
            } else {
                Log.d("GCM_ListenerService", "channel does not exist yet. create new");
                channel = new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);

                channel.setDescription("");

                if (prefs.getBoolean("overwrite_default_push_notification_behavior", false)) {
                    if (notificationVibration) {
                        Log.d("GCM_ListenerService", "vibrate enabled");
                        channel.setVibrationPattern(new long[]{0, 100, 0, 100});
                    } else {
                        Log.d("GCM_ListenerService", "vibrate disabled");
                    }
                    if (soundUri != null) {
                        if (soundUri != null) {
                            Uri ringSound = soundUri;

                            Log.d("GCM_ListenerService", "use sound " + ringSound.getPath());
                            channel.setSound(ringSound, null);
                        }
                    }
                } else {
                    Log.d("GCM_ListenerService", "no need to specify sound and vibrate. in default mode");
                }


                notificationManager.createNotificationChannel(channel);
                channel.enableVibration(true);
            }
        }

        long[] vibrationPattern = new long[]{0, 200};

        // The builder uses the channel id chosen above and the intent built above. longMsg,
        // score_text and msg are passed through Html.fromHtml so their font colour tags render.
        // The accent colour comes from the icon resource.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId)
                .a(true).c(-1).a(unixTime).a(smallIcon).c(Html.fromHtml(longMsg)).a(true).a(activity).setSound(soundUri)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo))
                .d(ContextCompat.c(context, icon))
                .b(Html.fromHtml(score_text)).a(Html.fromHtml(msg));

        if (soundUri != null) {
            Log.d("GCM_ListenerService", "notification sound set to " + soundUri);
            builder.setSound(soundUri);
        }

        // This 200 ms pattern after no delay applies unless vibration is turned off below.
        builder.setVibrate(vibrationPattern);


        builder.b(6);

        // With vibration disabled, the pattern is replaced by the single-element array {1} and
        // Notification.DEFAULT_LIGHTS is passed to builder.b.
        if(prefs != null) {
            Boolean vibration = prefs.getBoolean("notification_vibration_enabled", true);

            if (!vibration) {
                Log.d("GCM_ListenerService", "disable notification vibration");
                builder.setVibrate(new long[]{1});
                builder.b(Notification.DEFAULT_LIGHTS);
            }
        }

        Notification notification = builder.a();

        Log.d("GCM_ListenerService", "going to notify notification manager");
        // The notification id is the numeric match id, so a later event for the same match
        // replaces the earlier notification. A non-numeric match id falls back to id 1, which all
        // such matches share.
        try {
            int id = Integer.parseInt(matchId);
            Log.d("GCM_ListenerService", "notify id = "+id);
            notificationManager.notify(id, notification);
        } catch (NumberFormatException nfe) {
            Log.d("GCM_ListenerService", "error " + nfe.getMessage());
            notificationManager.notify(1, notification);
        }
    }
}
