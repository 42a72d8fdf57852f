/*
 * Robolectric tests run the push and home-screen widget paths. push() merges overrides into a
 * default event for match 5003, wraps it as JSON under message in a RemoteMessage and hands it to
 * a fresh FCMListenerService. Posted notifications are then read back from the shadow
 * NotificationManager. Tests cancel all notifications between pushes so that only() can demand
 * exactly one. The widget test follows a league and creates a widget, then checks the rows built
 * through MatchesRemoteViewsService against the served feed and WidgetDataUtil.widgetMatches.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.util.MatchRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.melvibex.combined.activity.MainActivity;
import com.melvibex.combined.util.fcm.FCMListenerService;
import com.melvibex.combined.widget.MatchesRemoteViewsService;
import com.melvibex.combined.widget.WidgetDataUtil;
import com.melvibex.combined.widget.WidgetMatchProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushAndWidgetTest extends AppTestBase {

    /** The launcher, noting the match it is asked to show (the match screen itself is another job's). */
    public static class ShownMatch extends MainActivity {
        /**
         * This is set only by showMatchInfo and stays null until the launcher asks for a match,
         * which the tap tests wait on.
         */
        String matchId;

        @Override
        public void showMatchInfo(String matchId) {
            // The override only records the id, so no match screen or match load is started.
            this.matchId = matchId;
        }
    }

    private static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The push system hands the service a data message with the event under "message". */
    private static void push(String... keyValues) throws Exception {
        // These are the defaults every test relies on: score 2 - 1 and status 67 show up in texts
        // as 2 - 1 and (67').
        JSONObject event = new JSONObject().put("message", "").put("matchid", "5003").put("home", "Northbridge United")
                .put("away", "Kingsford Rovers").put("homeid", "1001").put("awayid", "1003").put("score", "2 - 1").put("status", "67");
        // keyValues must come in key-value pairs, because an odd count reads past the array. A
        // later key replaces a default or an earlier key.
        for (int i = 0; i < keyValues.length; i += 2) {
            event.put(keyValues[i], keyValues[i + 1]);
        }
        // A new service instance is created for every push, so anything it keeps across messages,
        // such as the m_id check below, must live outside the instance.
        Robolectric.setupService(FCMListenerService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", event.toString()).build());
        int[] ticks = {0};
        // The condition turns true only on its eleventh check, so push returns after waitFor has
        // gone through ten checks, giving asynchronous posting time. The result is ignored.
        waitFor(() -> ++ticks[0] > 10);
    }

    private static List<Notification> posted() {
        // cancelAll empties this list, which the tests rely on between pushes.
        return shadowOf(manager()).getAllNotifications();
    }

    private static NotificationManager manager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification only() {
        // The size is asserted before get(0), so an empty or crowded list fails with a count
        // instead of an index error.
        assertEquals(1, posted().size());
        return posted().get(0);
    }

    private static String title(Notification n) {
        // This throws if the notification has no title extra; text below does the same for its
        // extra.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServer() {
        launch();
        Robolectric.setupService(FCMListenerService.class).onNewToken("token-1");
        assertEquals("token-1", prefs().getString("gcm_reg_id", null));
        // The wait treats the removal of fcm_do_register as the end of registration, and the first
        // request body must carry the token.
        assertTrue(waitFor(() -> !prefs().contains("fcm_do_register")));
        assertTrue(server.requests("/footapi/registration/register").get(0).contains("regid=token-1"));

        // A later token is registered along with the one it replaces; the same token twice is sent once.
        FCMListenerService service = Robolectric.setupService(FCMListenerService.class);
        service.onNewToken("token-2");
        service.onNewToken("token-2");
        assertTrue(waitFor(() -> !prefs().contains("fcm_do_register")));
        List<String> sent = server.requests("/footapi/registration/register");
        assertEquals(2, sent.size());
        // The replacement request carries token-2 together with oldregid=token-1 and
        // firsttimefcm=1, and afterwards gcm_reg_id_old must be gone.
        assertTrue(sent.get(1).contains("regid=token-2") && sent.get(1).contains("oldregid=token-1") && sent.get(1).contains("firsttimefcm=1"));
        assertFalse(prefs().contains("gcm_reg_id_old"));
    }

    @Test
    public void aGoalPostsItsNotificationAndTappingItOpensTheMatch() throws Exception {
        launch();
        push("type", "G", "goalby", "H");
        Notification n = only();
        // The title is home - away, and the text is score - Goal followed by the minute from
        // status.
        assertEquals("Northbridge United - Kingsford Rovers", title(n));
        assertEquals("2 - 1 - Goal (67')", text(n));

        // Sending the content intent starts MainActivity. That captured intent is then replayed
        // into ShownMatch to read which match id the launcher pulls out of it.
        n.contentIntent.send();
        Intent tap = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        ShownMatch launcher = Robolectric.buildActivity(ShownMatch.class, tap).setup().get();
        assertTrue(waitFor(() -> launcher.matchId != null));
        assertEquals("5003", launcher.matchId);
    }

    @Test
    public void eachEventTypeHasItsTitleAndText() throws Exception {
        launch();
        // HT, YC, RC and AN post only with their switches on, and messagesThatPostNothing shows YC
        // posting nothing while its switch is off.
        prefs().edit().putBoolean("notification_type_ht", true).putBoolean("notification_type_yc", true)
                .putBoolean("notification_type_rc", true).putBoolean("notification_type_an", true).commit();
        String[][] cases = {
                {"MT", "Northbridge United - Kingsford Rovers", "Match started"},
                {"HT", "Northbridge United - Kingsford Rovers", "2 - 1 Half time"},
                {"RS", "Northbridge United - Kingsford Rovers", "2 - 1 Resumed"},
                {"ET", "Northbridge United - Kingsford Rovers", "Extra time"},
                {"FT", "Northbridge United - Kingsford Rovers", "2 - 1 Full time"},
                {"SU", "Sub In", "Sub Out"},
                {"AN", "Northbridge United - Kingsford Rovers", "Starts in 15 minutes"},
        };
        for (String[] c : cases) {
            // Each case clears the manager first so that only() sees exactly this push, and each
            // assertion's message is the type code. SU takes subIn as its title and subOut as its
            // text; AN puts startIn into its text.
            manager().cancelAll();
            push("type", c[0], "subIn", "Sub In", "subOut", "Sub Out", "startIn", "15");
            assertEquals(c[0], c[1], title(only()));
            assertEquals(c[0], c[2], text(only()).trim());
        }

        manager().cancelAll();
        push("type", "P", "goalby", "A");
        assertEquals("2 - 1 - pen. (67')", text(only()));
        manager().cancelAll();
        push("type", "MP", "goalby", "A", "missedby", "Player Nine");
        assertEquals("Missed penalty (Player Nine)", text(only()));
        manager().cancelAll();
        // PEN overrides the score and adds the shoot-out score in brackets before Full time.
        push("type", "PEN", "score", "1 - 1", "score_pen", "3 - 4");
        assertEquals("1 - 1 (3 - 4 pen.) Full time", text(only()));
        manager().cancelAll();
        push("type", "YC", "cardForTeamId", "1003", "cardFor", "Player Five");
        assertEquals("Yellow card - Player Five (67')", text(only()));
        manager().cancelAll();
        push("type", "RC", "cardForTeamId", "1001", "cardFor", "Player Two");
        assertEquals("Red card - Player Two (67')", text(only()));
    }

    @Test
    public void messagesThatPostNothing() throws Exception {
        launch();
        // An unknown type XX, a YC sent before its switch is on, and a YC without cardForTeamId
        // each post nothing. Only the FT with m_id posts, leaving one notification.
        push("type", "XX");
        push("type", "YC", "cardForTeamId", "1003", "cardFor", "Player Five");
        prefs().edit().putBoolean("notification_type_yc", true).commit();
        push("type", "YC", "cardFor", "Player Five");
        push("type", "FT", "m_id", "m-1");
        assertEquals(1, posted().size());
        manager().cancelAll();
        // The same m_id after clearing posts nothing, so a repeat is dropped by its id even with
        // nothing showing and with a new service instance.
        push("type", "FT", "m_id", "m-1");
        assertTrue(posted().isEmpty());
    }

    @Test
    public void theChannelFollowsTheEventAndTheSoundSettings() throws Exception {
        launch();
        // Goals for either side, goalby B or H, share the Goal channel, while substitutions use
        // default_channel.
        push("type", "G", "goalby", "B");
        assertEquals("Goal", only().getChannelId());
        manager().cancelAll();
        push("type", "G", "goalby", "H");
        assertEquals("Goal", only().getChannelId());
        manager().cancelAll();
        push("type", "SU", "subIn", "In", "subOut", "Out");
        assertEquals("default_channel", only().getChannelId());

        // With the override switch on and a custom FT sound, FT gets its own channel. Its id joins
        // a prefix, the event name, the sound's path and a final field with ||, and the channel
        // carries that sound at high importance.
        prefs().edit().putBoolean("overwrite_default_push_notification_behavior", true).putString("sound_ft", "content://sounds/ft").commit();
        manager().cancelAll();
        push("type", "FT");
        String id = only().getChannelId();
        assertEquals("MANIA_||Full time||/ft||1", id);
        assertEquals("content://sounds/ft", manager().getNotificationChannel(id).getSound().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager().getNotificationChannel(id).getImportance());
    }

    @Test
    public void theWidgetListsTodaysFollowedMatchesAndARowOpensTheMatch() throws Exception {
        launch();
        MatchRegistry.toggleFavorite(context(), "SpainLaLiga", "La Liga");
        // Following the league is asynchronous, so the favourites map is waited on before the
        // widget exists.
        assertTrue(waitFor(() -> MatchRegistry.favoriteLeagues != null && MatchRegistry.favoriteLeagues.containsKey("SpainLaLiga")));

        AppWidgetManager widgets = AppWidgetManager.getInstance(context());
        int widgetId = shadowOf(widgets).createWidget(WidgetMatchProvider.class, R.layout.widget_matches);
        // After the widget is created, both the loaded widget match list and the request for the
        // aggregated short feed are waited for.
        assertTrue(waitFor(() -> WidgetDataUtil.widgetMatches != null && !server.requests("/footapi/fixtures/feed_matches_aggregated_short.json").isEmpty()));

        Intent bind = new Intent(context(), MatchesRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(MatchesRemoteViewsService.class).onGetViewFactory(bind);
        // onDataSetChanged must run before getCount or getViewAt, as the RemoteViewsFactory
        // contract requires.
        rows.onDataSetChanged();
        assertTrue(rows.getCount() > 0);
        // All of today's La Liga matches in the feed the widget asked for, and nothing else.
        String feed = server.requests("/footapi/fixtures/feed_matches_aggregated_short.json").get(0);
        // The first requested feed path is fetched again from the server. The \A delimiter makes
        // Scanner return the whole body as one token.
        JSONArray countries = new JSONArray(new Scanner(new URL(server.url() + feed).openStream()).useDelimiter("\\A").next());
        int followed = 0;
        // Counting the matches under every SpainLaLiga entry, across all countries, gives the
        // expected number of rows.
        for (int c = 0; c < countries.length(); c++) {
            JSONArray leagues = countries.getJSONObject(c).getJSONArray("leagues");
            for (int l = 0; l < leagues.length(); l++) {
                if (leagues.getJSONObject(l).getString("key").equals("SpainLaLiga")) followed += leagues.getJSONObject(l).getJSONArray("matches").length();
            }
        }
        assertEquals(followed, rows.getCount());
        // The home screen shows the rows in the widget's list; a tap there opens the row's match.
        ListView list = (ListView) shadowOf(widgets).getViewFor(widgetId);
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            RemoteViews row = rows.getViewAt(i);
            // A flag is set on each row through a hidden method before the row is inflated against
            // the widget's list and kept as a ready view.
            ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
            shown.add(row.apply(context(), list));
        }
        // The first row carries the league header in the form country - league.
        assertEquals("Spain - La Liga", ((TextView) shown.get(0).findViewById(R.id.leagueinfo_title)).getText().toString());
        // Rows follow the order of WidgetDataUtil.widgetMatches: row i shows the home team of
        // entry i.
        for (int i = 0; i < shown.size(); i++) {
            app.fixtures.Fixture match = (app.fixtures.Fixture) WidgetDataUtil.widgetMatches.get(i);
            assertEquals("SpainLaLiga", match.leagueKey);
            assertEquals(match.localTeam, ((TextView) shown.get(i).findViewById(R.id.home)).getText().toString());
        }
        // The adapter hands back the pre-inflated rows, so the list shows exactly what the factory
        // built.
        list.setAdapter(new ArrayAdapter<View>(context(), 0, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        // Measuring and laying out at 480 x 800 gives the list child views; without them
        // getChildAt(0) would be null for performItemClick.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent tap = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap must start MainActivity with the first fixture's id under matchid.
        assertEquals(((app.fixtures.Fixture) WidgetDataUtil.widgetMatches.get(0)).id, tap.getStringExtra("matchid"));
    }
}
