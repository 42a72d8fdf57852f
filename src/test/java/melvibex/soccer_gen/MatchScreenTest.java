/*
 * Robolectric tests that drive the match screen end to end and check a few of its calculators.
 * Most tests open a match through a view intent for /match/{id}, wait until the wanted tab has
 * laid out, then check views, menus and dialogs against what the local test server returns. The
 * static helpers chain together: openMatch builds the activity, screen finds its
 * MatchInfoFragment, tab finds a laid-out child fragment of it, and info looks up views inside the
 * info tab. served fetches the same match JSON, so tests can edit it and push it through
 * MatchInfo.parseJson and onMatchLoaded.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.CommentaryDialog;
import app.dialogs.FormDialog;
import app.dialogs.VoteDialog;
import app.fixtures.MatchInfo;
import app.fixtures.ShapeBarCalculator;
import app.match2.MatchInfoFragment;
import app.match2.MatchLineupsFragment;
import app.match2.StaticMatchFragment;

import com.github.mikephil.charting.charts.BarChart;
import com.melvibex.combined.activity.MainActivity;
import com.melvibex.match.view.MatchEvents;
import com.melvibex.match.view.MatchShapeItem;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import melvibex.soccer_gen.feature_match.R;

import odds.Fraction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MatchScreenTest extends AppTestBase {

    /** Opens a match as a tapped link /match/{id} does and waits for its info tab. */
    static MainActivity openMatch(String id) {
        // The host is switched to the test server before the activity is built, so the requests
        // the activity sends go to that server.
        useHost(server.url());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example/match/" + id));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The info tab's scroller becoming visible is the signal that the match data has been
        // applied, so tests can read views right after this returns.
        assertTrue(waitFor(() -> tab(activity, StaticMatchFragment.class) != null
                && tab(activity, StaticMatchFragment.class).getView().findViewById(R.id.scroller_baba).getVisibility() == View.VISIBLE));
        return activity;
    }

    static MatchInfoFragment screen(MainActivity activity) {
        // fragmenttarget belongs to the app module's R, not to the feature R imported above, so it
        // is named in full here and in the other app resource lookups.
        return (MatchInfoFragment) activity.getSupportFragmentManager().findFragmentById(melvibex.soccer_gen.R.id.fragmenttarget);
    }

    static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        MatchInfoFragment screen = screen(activity);
        if (screen == null) return null;
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            // Fragments whose view is not yet created are skipped, so tab returns null until the
            // page is laid out, which lets the waitFor polls treat null as not ready.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    static View info(MainActivity activity, int id) {
        return tab(activity, StaticMatchFragment.class).getView().findViewById(id);
    }

    static JSONObject served(String id) throws Exception {
        // Each call parses a fresh object from the server's response, so a test can edit the
        // result without changing what the server serves.
        return new JSONObject(new String(new URL(server.url() + "/footapi/matches/" + id + ".json").openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aMatchShowsHeaderEventsStatisticsFormStandingsAndOdds() throws Exception {
        MainActivity activity = openMatch("5001");
        assertEquals("Northbridge United", text(activity.getWindow().getDecorView(), R.id.matchinfo_titlehome));
        assertEquals("2 - 1", text(activity.getWindow().getDecorView(), R.id.matchinfo_scoretime));
        ViewGroup events = (ViewGroup) info(activity, R.id.match_events).findViewById(R.id.match_events_container);
        assertEquals(4, events.getChildCount());
        assertEquals(View.VISIBLE, info(activity, R.id.stats_container).getVisibility());
        assertEquals(MatchShapeItem.MatchResult.WIN, ((MatchShapeItem) info(activity, R.id.shape_home2)).result);
        assertEquals("Northbridge United", text(info(activity, R.id.table_container), R.id.name_local));
        assertEquals("2.50", text(info(activity, R.id.oddview), R.id.odd_home_value));
        assertEquals("(Bet North)", text(info(activity, R.id.odd_container), R.id.odd_bookmaker));

        // a later load's statistics replace the labels already laid out
        JSONObject json = served("5001");
        // Only the home possession value is changed, so finding 77% proves the later load was
        // applied and not the first one.
        json.getJSONObject("stats").getJSONObject("localteam").put("possestiontime", "77%");
        MatchInfo match = new MatchInfo();
        match.parseJson(json);
        tab(activity, StaticMatchFragment.class).onMatchLoaded(match);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup stats = (ViewGroup) info(activity, R.id.matchstatistics);
        boolean shown = false;
        // Every child of the statistics group is cast to TextView, and the loop only asks whether
        // any child shows the value, not where it sits.
        for (int i = 0; i < stats.getChildCount(); i++) shown |= "77%".equals(((TextView) stats.getChildAt(i)).getText().toString());
        assertTrue(shown);
    }

    @Test
    public void eventRowsHaveTheirHeightFromTheFirstMeasure() throws Exception {
        MainActivity activity = openMatch("5001");
        MatchEvents view = (MatchEvents) info(activity, R.id.match_events);
        view.setEvents(new JSONArray(served("5001").getString("events")));
        // The view gets an exact width of 400 and an unspecified height, so the container's height
        // has to come out right on this single measure pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(view.getMeasuredHeight() > 0);
        assertEquals(view.getMeasuredHeight(), view.findViewById(R.id.match_events_container).getMeasuredHeight());
    }

    @Test
    public void shareSendsTheMatchLinkToThePickedApp() throws Exception {
        MainActivity activity = openMatch("5001");
        ComponentName chat = new ComponentName("chat.example", "chat.example.Share");
        // The package manager is given one activity that accepts ACTION_SEND with text/plain, so
        // the share chooser has an app to offer.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        Menu menu = ForumVotersTest.menu(activity);
        menu.performIdentifierAction(R.id.share, 0);
        // Item 0 of the share submenu is expected to be that registered app, which the component
        // check below confirms.
        menu.findItem(R.id.share).getSubMenu().performIdentifierAction(0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        // The shared link uses a different host from the one that opened the match, so the text is
        // built from the match id and not copied from the incoming intent.
        assertEquals("https://scoreboard.example/match/5001", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lineUpsTabShowsBothTeamsSubstitutionsAndCoaches() {
        MainActivity activity = openMatch("5001");
        // Page 1 of the pager holds the lineups tab, and its scroller becoming visible is the load
        // signal, as for the info tab.
        screen(activity).getPager().setCurrentItem(1);
        assertTrue(waitFor(() -> tab(activity, MatchLineupsFragment.class) != null
                && tab(activity, MatchLineupsFragment.class).getView().findViewById(R.id.scroller_baba).getVisibility() == View.VISIBLE));
        View root = tab(activity, MatchLineupsFragment.class).getView();
        assertTrue(((ViewGroup) root.findViewById(R.id.match_lineups_container_1)).getChildCount() > 0);
        // Exactly one substitution row is expected from the served data, which the substitution
        // test below relies on when it adds one more.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.match_substitutions_container)).getChildCount());
        assertEquals(View.GONE, root.findViewById(R.id.predictedLineupText).getVisibility());
        assertEquals("George Fletcher", text(root, R.id.coach_home));
    }

    @Test
    public void tickerOddsAndFormDialogsOpenWithTheirLists() throws Exception {
        MainActivity activity = openMatch("5001");
        info(activity, R.id.commentplaceholder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ticker and the form dialog both use the tag DialogFragment, so the ticker is
        // dismissed before the form is opened and looked up.
        CommentaryDialog ticker = (CommentaryDialog) activity.getFragmentManager().findFragmentByTag("DialogFragment");
        RecyclerView tickerList = ticker.getView().findViewById(melvibex.soccer_gen.R.id.recyclerlist);
        // The ticker list fills after the dialog opens, so the test polls until it holds 8 items.
        assertTrue(waitFor(() -> tickerList.getAdapter() != null && tickerList.getAdapter().getItemCount() == 8));
        ticker.dismiss();

        info(activity, R.id.odd_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoteDialog odds = (VoteDialog) activity.getFragmentManager().findFragmentByTag("DialogOddFragment");
        ListAdapter bookmakers = ((StickyListHeadersListView) odds.getView().findViewById(melvibex.soccer_gen.R.id.list)).getAdapter();
        assertEquals(2, bookmakers.getCount());
        odds.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        info(activity, R.id.shape_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FormDialog form = (FormDialog) activity.getFragmentManager().findFragmentByTag("DialogFragment");
        RecyclerView formList = form.getView().findViewById(melvibex.soccer_gen.R.id.recyclerlist);
        JSONObject json = served("5001");
        // The form list is expected to hold one item per fixture of each team plus two more, so
        // this count follows whatever the served JSON contains.
        assertEquals(2 + json.getJSONArray("localteamshapefixtures").length() + json.getJSONArray("visitorteamshapefixtures").length(),
                formList.getAdapter().getItemCount());
    }

    @Test
    public void oddsFollowTheBookmakerFormatPreference() {
        // commit writes the preference at once, before the activity reads it while opening the
        // match.
        prefs().edit().putString("bookmaker_format_preference", "fractional").commit();
        MainActivity activity = openMatch("5001");
        // The decimal 2.50 seen in the default test shows as 3/2 here: 2.50 minus the stake of 1
        // leaves a profit of 1.5, which is 3/2.
        assertEquals("3/2", text(info(activity, R.id.oddview), R.id.odd_home_value));
        // The preference is changed after the screen is built, so the dialog opened next must read
        // it again when it formats its rows.
        prefs().edit().putString("bookmaker_format_preference", "moneyline").commit();
        info(activity, R.id.odd_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoteDialog odds = (VoteDialog) activity.getFragmentManager().findFragmentByTag("DialogOddFragment");
        View row = ((StickyListHeadersListView) odds.getView().findViewById(melvibex.soccer_gen.R.id.list)).getAdapter().getView(1, null, null);
        // By the rule checked in the Fraction test, +140.0 is what a decimal of 2.40 gives: (2.40
        // - 1) * 100.
        assertEquals("+140.0", text(row, R.id.home));
    }

    @Test
    public void aVoteIsPostedCountedShownAndNotTakenTwice() {
        MainActivity activity = openMatch("5004");
        View voter = info(activity, R.id.voter);
        assertTrue(waitFor(() -> voter.findViewById(R.id.button_container).getVisibility() == View.VISIBLE));
        voter.findViewById(R.id.vote_home_button).performClick();
        // The click counts as sent once the server has logged at least one request to vote.php.
        assertTrue(waitFor(() -> !server.requests("/vote.php").isEmpty()));
        BarChart chart = voter.findViewById(R.id.chart);
        // The first bar entry of the first data set holds the home votes, so one home vote shows
        // as 1.
        assertEquals(1f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(View.GONE, voter.findViewById(R.id.button_container).getVisibility());

        // The same match is opened in a new activity, so the hidden buttons and the count of 1
        // there show that the vote is remembered outside the first activity.
        MainActivity again = openMatch("5004");
        View voterAgain = info(again, R.id.voter);
        assertTrue(waitFor(() -> voterAgain.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, voterAgain.findViewById(R.id.button_container).getVisibility());
        // The label starts with the count, so only the text before the first space is compared.
        assertEquals("1", text(voterAgain, R.id.vote_home_click).split(" ")[0]);
        assertEquals(again.getString(melvibex.soccer_gen.R.string.already_voted), text(info(again, R.id.voter_container), R.id.vote_title));
    }

    @Test
    public void aLiveMatchReloads() throws InterruptedException {
        MainActivity activity = openMatch("5003");
        // The request count is taken before waiting, so the later check sees only requests made
        // after the match opened.
        int loads = server.requests("/footapi/matches/5003.json").size();
        // the loader keeps a response for 10 s and throttles reloads for 5 s, both on the wall clock
        Thread.sleep(10_100);
        // The main looper is advanced by the stored refresh interval, or by zero if none is
        // stored, so that the scheduled reload can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(prefs().getInt("auto_refresh_match", 0)));
        assertTrue(waitFor(() -> server.requests("/footapi/matches/5003.json").size() > loads));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_match_info_main).getVisibility());
    }

    @Test
    public void fractionsAndMoneylineFromDecimalOdds() {
        // Fractions give the profit per unit staked: 2.5 leaves 1.5 = 3/2, 1.5 leaves 0.5 = 1/2,
        // and 3.0 leaves 2 = 2/1.
        assertEquals("3/2", Fraction.fromDecimal(2.5f));
        assertEquals("1/2", Fraction.fromDecimal(1.5f));
        assertEquals("2/1", Fraction.fromDecimal(3.0f));
        // Moneyline traced from the expected values: 2.5 gives (2.5 - 1) * 100 = +150, 1.5 gives
        // -100 / 0.5 = -200, and 11 gives +1000.
        assertEquals("+150.0", Fraction.toAmerican(2.5f));
        assertEquals("-200.0", Fraction.toAmerican(1.5f));
        assertEquals("+1000.0", Fraction.toAmerican(11f));
        // A decimal of 1002 has no fraction form and comes back as null instead of a string.
        assertNull(Fraction.fromDecimal(1002f));
    }

    @Test
    public void statisticsBarsSplitHalfTheWidth() {
        ShapeBarCalculator bars = new ShapeBarCalculator();
        bars.homeShotsA = 3;
        bars.awayShotsA = 1;
        bars.homeFouls = 1;
        bars.awayFouls = 39;
        bars.awayCorners = 4;
        // Each stat shares half of the 400 width, 200: shots 3 to 1 give 150 and 50. Fouls of 1 to
        // 39 would give a plain share of 5, but 10 is expected. Corners of 0 to 4 give 0 and 200,
        // and homeBarE is expected to be 10 with none of its counts set.
        bars.updateBars(400);
        assertEquals(150f, bars.homeBarA, 0f);
        assertEquals(50f, bars.awayBarA, 0f);
        assertEquals(10f, bars.homeBarF, 0f);
        assertEquals(0f, bars.homeBarG, 0f);
        assertEquals(200f, bars.awayBarG, 0f);
        assertEquals(10f, bars.homeBarE, 0f);
    }

    @Test
    public void substitutionsAreOrderedByMinuteAndShortFormEndsInTheLastSlot() throws Exception {
        MainActivity activity = openMatch("5001");
        JSONObject json = served("5001");
        JSONObject subs = json.getJSONObject("commentaries").getJSONObject("substitutions");
        // org.json accepts single quotes and unquoted keys, so this one row parses into an away
        // substitution at minute 9.
        subs.put("visitorteam", new JSONArray("[{on:'A',off:'B',on_id:'1',off_id:'2',minute:'9'}]"));
        // two results unlike the served form's last two, so only the short form can have set them
        String served = json.getString("visitorteamshape");
        // Index 3 and index 4 are read, so the served away form must have at least five results.
        // Anything that is not W becomes W, so the new two-letter form holds only W and L, which
        // the WIN or LOSE checks below can tell apart.
        json.put("visitorteamshape", (served.charAt(3) == 'W' ? "L" : "W") + (served.charAt(4) == 'W' ? "L" : "W"));
        MatchInfo match = new MatchInfo();
        match.parseJson(json);

        tab(activity, StaticMatchFragment.class).onMatchLoaded(match);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first letter of the short form is expected in the fourth away slot and the second
        // letter in the fifth.
        assertEquals(json.getString("visitorteamshape").charAt(0) == 'W' ? MatchShapeItem.MatchResult.WIN : MatchShapeItem.MatchResult.LOSE,
                ((MatchShapeItem) info(activity, R.id.shape_away4)).result);
        assertEquals(json.getString("visitorteamshape").charAt(1) == 'W' ? MatchShapeItem.MatchResult.WIN : MatchShapeItem.MatchResult.LOSE,
                ((MatchShapeItem) info(activity, R.id.shape_away5)).result);

        screen(activity).getPager().setCurrentItem(1);
        assertTrue(waitFor(() -> tab(activity, MatchLineupsFragment.class) != null));
        MatchLineupsFragment lineups = tab(activity, MatchLineupsFragment.class);
        // The edited match is pushed into the lineups tab directly, since the server still serves
        // the unedited JSON.
        lineups.onMatchLoaded(match);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = lineups.getView().findViewById(R.id.match_substitutions_container);
        // One served substitution plus the one added at minute 9 gives two rows, and the minute-9
        // row must come first.
        assertEquals(2, rows.getChildCount());
        assertEquals("9'", text(rows.getChildAt(0), R.id.minute).trim());
    }

    @Test
    public void aFinishedMatchShowsTheVotesWithoutButtons() {
        MainActivity activity = openMatch("5001");
        View voter = info(activity, R.id.voter);
        assertTrue(waitFor(() -> voter.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, voter.findViewById(R.id.button_container).getVisibility());
        // The vote button is expected to be disabled as well as hidden.
        assertFalse(voter.findViewById(R.id.vote_home_button).isEnabled());
    }

    @Test
    public void instantAppOpensItsMatch() {
        useHost(server.url());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example/match/2212907"));
        // A different MainActivity class is built here, opened with a link to another match id.
        com.melvibex.match.activity.MainActivity activity = Robolectric.buildActivity(com.melvibex.match.activity.MainActivity.class, intent).setup().get();
        // The title view is checked for null first, because text would fail on a view that does
        // not yet exist.
        assertTrue(waitFor(() -> activity.findViewById(R.id.matchinfo_titlehome) != null
                && text(activity.getWindow().getDecorView(), R.id.matchinfo_titlehome).equals("Club Marina")));
        assertEquals("Atletico Sierra", text(activity.getWindow().getDecorView(), R.id.matchinfo_titlevisitor));
    }
}
