/*
 * Rebuilds the app's Android notification channels from the user's saved preferences, on Android
 * 8.0 (API 26) and later only. createChannels reads a sound URI and an on/off flag for each match
 * event. It builds a channel id that encodes name, sound path and vibration, collects one spec per
 * id in a map, then registers each spec with the NotificationManager. deleteChannels removes the
 * channel group and every listed channel. Both methods catch and log any exception, so a failure
 * part way can leave some channels created or deleted, and the caller is not told.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import melvibex.soccer_gen.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NotificationChannelHelper {
    /**
     * Public and not final: changing it changes every id buildChannelId produces afterwards, so
     * channels created under the old prefix no longer match.
     */
    public static String channelPrefix = "MANIA_";
    private static String TAG = "notification_helper";

    public static void deleteChannels(Context context) {
        try {
            // Below API 26 nothing is deleted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Deleting a group also deletes its channels; the loop then removes every channel
                // still listed, including any outside that group.
                man.deleteNotificationChannelGroup("channel_group");
                List<NotificationChannel> channels = man.getNotificationChannels();
                for (int i = 0; i < channels.size(); i++) {
                    man.deleteNotificationChannel(channels.get(i).getId());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error deleting notification channels " + e);
            e.printStackTrace();
        }
    }

    /**
     * Joins the prefix, name, sound path and a 0/1 vibration flag with "||". For example, name
     * Halftime, path /s/w.ogg and vibration on give MANIA_||Halftime||/s/w.ogg||1. Any change to
     * the sound or vibration gives a new id and so a new channel, since the system keeps an
     * existing channel's sound and vibration.
     */
    public static String buildChannelId(String name, String soundPath, boolean enableVibrate) {
        return channelPrefix + "||" + name + "||" + soundPath + "||" + (enableVibrate ? 1 : 0);
    }

    public static void createChannels(Context context) {

        try {
            // On older versions the method does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Read with default true, so a missing key counts as enabled; the vibration
                // preference below works the same way.
                boolean overrideSettings = sharedPreferences.getBoolean("overwrite_default_push_notification_behavior", true);
                boolean enableVibrate = false;
                // enableVibrate is part of every id, so toggling it makes every channel new.
                if (sharedPreferences.getBoolean("notification_vibration_enabled", true)) {
                    enableVibrate = true;
                }

                // Keyed by channel id, so two specs with the same name, sound and vibration would
                // collapse into one entry, and the later put would win.
                Map<String, ChannelSpec> channels = new HashMap<>();

                //build all channels
                Uri ms_sound = parseSound(sharedPreferences, "sound_ms");
                Uri ht_sound = parseSound(sharedPreferences, "sound_ht");
                Uri rs_sound = parseSound(sharedPreferences, "sound_rs");
                Uri ft_sound = parseSound(sharedPreferences, "sound_ft");
                Uri g_home_sound = parseSound(sharedPreferences, "sound_g_home");
                Uri g_away_sound = parseSound(sharedPreferences, "sound_g_away");
                Uri g_favourite_sound = parseSound(sharedPreferences, "sound_g_favourite_team");
                Uri g_missed_p_sound = parseSound(sharedPreferences, "sound_g_missed_penalty");

                Uri yc_sound = parseSound(sharedPreferences, "sound_yc");
                Uri rc_sound = parseSound(sharedPreferences, "sound_rc");
                Uri an_sound = parseSound(sharedPreferences, "sound_an");
                // Event flags default to false, so an unset flag drops the channels that depend on
                // it.
                boolean type_ms = sharedPreferences.getBoolean("notification_type_ms", false);
                boolean type_ht = sharedPreferences.getBoolean("notification_type_ht", false);
                boolean type_ft = sharedPreferences.getBoolean("notification_type_ft", false);
                boolean type_g = sharedPreferences.getBoolean("notification_type_g", false);
                boolean type_yc = sharedPreferences.getBoolean("notification_type_yc", false);
                boolean type_rc = sharedPreferences.getBoolean("notification_type_rc", false);
                boolean type_an = sharedPreferences.getBoolean("notification_type_an", false);


                //game start
                if (ms_sound != null) {
                    String name = context.getResources().getString(R.string.match_started);
                    // getPath keeps only the URI path, so two sounds with the same path but
                    // different schemes or hosts share an id.
                    String id = NotificationChannelHelper.buildChannelId(name, ms_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = ms_sound;
                    if (overrideSettings){
                        if (type_ms){
                            spec.highPriority = true;                            
                        }
                    }
                    channels.put(id, spec);
                }

                ///halftime
                if (ht_sound != null) {
                    String name = context.getResources().getString(R.string.halftime);
                    String id = NotificationChannelHelper.buildChannelId(name, ht_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = ht_sound;
                    if (overrideSettings){
                        if (type_ht){
                            spec.highPriority = true;                         
                        }
                    }
                    channels.put(id, spec);
                }

                ///resume
                if (type_ms && rs_sound != null) {
                    String name = context.getResources().getString(R.string.resumed);
                    String id = NotificationChannelHelper.buildChannelId(name, rs_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = rs_sound;
                    if (overrideSettings){
                        if (type_ms){
                            spec.highPriority = true;
                        }
                    }
                    channels.put(id, spec);
                }


                ////////fulltime
                if (type_ft && ft_sound != null) {
                    String name = context.getResources().getString(R.string.finaltime);
                    String id = NotificationChannelHelper.buildChannelId(name, ft_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = ft_sound;
                    if (overrideSettings){
                        if (type_ft){
                            spec.highPriority = true;
                        }
                    }
                    channels.put(id, spec);
                }

                if (type_g && g_home_sound != null) {
                    // Goal names combine two strings: if goal reads Goal and home reads Home, the
                    // name is "Goal (Home)", so each goal variant gets its own id.
                    String name = context.getString(R.string.goal) + " ("+context.getString(R.string.home)+")";
                    String id = NotificationChannelHelper.buildChannelId(name, g_home_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = g_home_sound;
                    if (overrideSettings){
                        if (type_g){
                            spec.highPriority = true;
                        }
                    }
                    channels.put(id, spec);
                }

                if (type_g && g_away_sound != null) {
                    String name = context.getString(R.string.goal) + " ("+context.getString(R.string.away)+")";
                    String id = NotificationChannelHelper.buildChannelId(name, g_away_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = g_away_sound;
                    if (overrideSettings){
                        if (type_g){
                            spec.highPriority = true;
                        }
                    }
                    channels.put(id, spec);
                }

                if (type_g && g_favourite_sound != null) {
                    String name = context.getString(R.string.goal) + " ("+context.getString(R.string.favoriteteams)+")";
                    String id = NotificationChannelHelper.buildChannelId(name, g_favourite_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = g_favourite_sound;
                    if (overrideSettings){
                        if (type_g){
                            spec.highPriority = true;
                        }
                    }
                    channels.put(id, spec);
                }

                // Missed penalties share the goal flag type_g.
                if (type_g && g_missed_p_sound != null) {
                    String name = context.getString(R.string.missed_penalty);
                    String id = NotificationChannelHelper.buildChannelId(name, g_missed_p_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = g_missed_p_sound;
                    if (overrideSettings){
                        if (type_g){
                            spec.highPriority = true;
                        }
                    }
                    channels.put(id, spec);
                }

                //yellow
                if (type_yc && yc_sound != null) {
                    String name = context.getString(R.string.yellowcard);
                    String id = NotificationChannelHelper.buildChannelId(name, yc_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = yc_sound;
                    if (overrideSettings){
                        if (type_yc){
                            spec.highPriority = true;
                        }
                    }
                    channels.put(id, spec);
                }

                //red
                if (type_rc && rc_sound != null) {
                    String name = context.getString(R.string.redcard);
                    String id = NotificationChannelHelper.buildChannelId(name, rc_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = rc_sound;
                    if (overrideSettings){
                        if (type_rc){
                            spec.highPriority = true;
                        }
                    }
                    channels.put(id, spec);
                }

                //announcement
                if (type_an && an_sound != null) {
                    String name = context.getString(R.string.announcement);
                    String id = NotificationChannelHelper.buildChannelId(name, an_sound.getPath(), enableVibrate);
                    ChannelSpec spec = new ChannelSpec();
                    spec.title = name;
                    spec.sound = an_sound;
                    if (overrideSettings){
                        if (type_an){
                            spec.highPriority = true;
                        }
                    }
                    channels.put(id, spec);
                }

                // Looked up only after every spec is built, so a failing resource lookup above
                // stops before any channel is registered.
                NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                //now create channels
                for (Map.Entry<String, ChannelSpec> entry : channels.entrySet()) {
                    String key = entry.getKey();
                    String name = entry.getValue().title;

                    // Importance comes from one global preference, default true, so every channel
                    // gets the same level: high, or default when the user has turned it off.
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    if (sharedPreferences.getBoolean("notification_high_prio_enabled", true)) {
                        importance = NotificationManager.IMPORTANCE_HIGH;
                    }

                    // The id becomes the channel id, and the translated event name becomes the
                    // label shown in system settings.
                    NotificationChannel mChannel = new NotificationChannel(key, name, importance);

                    mChannel.setImportance(importance);
                    // Each spec here carries a sound, because specs were added only when their URI
                    // was non-null; the check keeps null from reaching setSound.
                    if (entry.getValue().sound != null) {
                        // USAGE_NOTIFICATION marks the sound as a notification sound for audio
                        // routing and volume.
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build();
                        mChannel.setSound(entry.getValue().sound, audioAttributes);
                    }
                    if (enableVibrate) {
                        // Android reads the array as alternating off and on durations in ms: wait
                        // 0, vibrate 100, wait 0, vibrate 100.
                        mChannel.setVibrationPattern(new long[]{0, 100, 0, 100});
                        mChannel.enableVibration(true);
                        mChannel.shouldVibrate();
                    } else {
                        // Vibration is switched off explicitly rather than left to the system
                        // default.
                        mChannel.enableVibration(false);
                    }
                    // Each call registers one channel; an exception here stops the loop, leaving
                    // only the channels created so far.
                    mNotificationManager.createNotificationChannel(mChannel);
                }


            }


        } catch (Exception e) {
            // Logged and swallowed; the caller gets no signal that channels are missing.
            Log.e(TAG, "error creating notification channels " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an absent key; any stored string is parsed as given, without checking that
     * it names a sound.
     */
    private static Uri parseSound(SharedPreferences prefs, String key) {
        String value = prefs.getString(key, null);
        return value == null ? null : Uri.parse(value);
    }

    /**
     * Holds what the creation loop needs for each channel: the label and the sound URI.
     */
    private static class ChannelSpec {
        public String title;
        public boolean highPriority = false;
        public Uri sound;
    }
}
