/*
 * Opens team, player and head-to-head screens through the combined launcher and the team activity,
 * by view intents on /team/ and /player/ paths or by direct calls. It checks their sticky lists
 * against fixture JSON fetched from the same test server. Helpers walk the decor view: lists
 * collects sticky lists depth-first, which tests index as overview, squad and transfers, and texts
 * flattens a row's visible TextViews. rows and shows build every row of every list through the
 * adapters. Favourites are read back through TeamRegistry's callback, and menuType follows the
 * star state.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fixtures.MatchInfo;
import app.team.ui.H2hFragment;
import app.teamui.TeamPagerFragment;
import app.util.TeamRegistry;

import com.github.mikephil.charting.charts.LineChart;
import com.melvibex.combined.activity.MainActivity;
import com.melvibex.match.view.MatchShapeItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import ui.playerinfo.PlayerInfoFragment;

/** Team, player and head-to-head screens, opened through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest extends AppTestBase {

    /**
     * The host is set before building so data requests reach the test server; the intent path,
     * such as /team/1001, selects the screen.
     */
    static MainActivity open(String path) {
        useHost(server.url());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example" + path));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Null until the launcher has placed a fragment in the target.
     */
    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget);
    }

    /** Every text shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only TextViews marked VISIBLE are collected, so INVISIBLE and GONE texts are skipped;
        // visible texts inside a hidden group are still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited by index, which gives layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The sticky lists under the view: the pager's pages in tab order. */
    static List<StickyListHeadersListView> lists(View view) {
        List<StickyListHeadersListView> out = new ArrayList<>();
        // The walk stops at a sticky list, and order is depth-first by child index, which is how
        // tests get tab order.
        if (view instanceof StickyListHeadersListView) {
            out.add((StickyListHeadersListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(lists(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The rows of each sticky list on screen, each row as its shown texts. */
    static List<List<String>> rows(MainActivity activity) {
        List<List<String>> out = new ArrayList<>();
        for (StickyListHeadersListView l : lists(activity.getWindow().getDecorView())) {
            // A list without an adapter adds no rows.
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                // Rows are built with no convert view, so rows off screen are included; rows of
                // all lists are concatenated, so row indexes in tests count across lists.
                out.add(texts(l.getAdapter().getView(i, null, l.getWrappedList())));
            }
        }
        return out;
    }

    static boolean shows(MainActivity activity, String text) {
        for (List<String> row : rows(activity)) {
            // A row must contain the exact text, not a substring.
            if (row.contains(text)) return true;
        }
        return false;
    }

    /**
     * Waits until the card, squad and transfers have texts. The 15 stats values, ordered by key
     * and then Total, Home, Away, must form one whole row. The chart entry counts summed over the
     * overview rows must equal the number of scoring minutes.
     */
    @Test
    public void teamLinkShowsCardMatchesStatsSquadAndTransfers() throws Exception {
        MainActivity activity = open("/team/1001");
        assertTrue(waitFor(() -> shows(activity, "Northbridge Park") && shows(activity, "Jack Walker") && shows(activity, "Free transfer")));
        assertTrue(current(activity) instanceof TeamPagerFragment);
        assertTrue(shows(activity, "George Fletcher"));
        assertTrue(shows(activity, "Premier League"));
        // Expected values come from the fixture JSON fetched from the server, so the test has no
        // hard-coded numbers.
        JSONObject stats = new JSONObject(get("/footapi/team_gs/1001.json")).getJSONObject("stats");
        List<String> expected = new ArrayList<>();
        for (String key : new String[]{"win", "draw", "lost", "goalsFor", "goalsAgainst"}) {
            for (String where : new String[]{"Total", "Home", "Away"}) {
                expected.add(stats.getString(key + where));
            }
        }
        assertTrue(rows(activity).contains(expected));
        StickyListHeadersListView overview = lists(activity.getWindow().getDecorView()).get(0);
        int charted = 0;
        for (int i = 0; i < overview.getAdapter().getCount(); i++) {
            // Rows without a chart add nothing to the total.
            LineChart chart = overview.getAdapter().getView(i, null, overview).findViewById(R.id.chart);
            charted += chart == null ? 0 : chart.getData().getEntryCount();
        }
        assertEquals(stats.getJSONArray("scoringMinutes").length(), charted);
    }

    @Test
    public void squadTapOpensThePlayer() {
        MainActivity activity = open("/team/1001");
        assertTrue(waitFor(() -> shows(activity, "Jack Walker")));
        StickyListHeadersListView squad = lists(activity.getWindow().getDecorView()).get(1);
        // Item positions include the wrapped list's header views, so adding their count turns the
        // adapter's last index into the last squad row's position; that row opens player 30001.
        squad.getWrappedList().performItemClick(null, squad.getAdapter().getCount() - 1 + squad.getWrappedList().getHeaderViewsCount(), 0);
        assertTrue(waitFor(() -> current(activity) instanceof PlayerInfoFragment && shows(activity, "England")));
        assertFalse(server.requests("/footapi/player/30001.json").isEmpty());
    }

    /**
     * Row 0 is the passport row, holding country, club and height, and row 1 the career row,
     * holding club, appearances and goals, both checked against the player JSON.
     */
    @Test
    public void playerLinkShowsPassportAndCareer() throws Exception {
        MainActivity activity = open("/player/30005");
        assertTrue(waitFor(() -> current(activity) instanceof PlayerInfoFragment && shows(activity, "Northbridge United")));
        JSONObject player = new JSONObject(get("/footapi/player/30005.json"));
        assertTrue(rows(activity).get(0).containsAll(List.of("England", "Northbridge United", "A", player.getString("height"))));
        assertTrue(rows(activity).get(1).containsAll(List.of("Northbridge United", player.getString("appearences"), player.getString("goals"))));
    }

    @Test
    public void headToHeadShowsPreviousMeetingsAndStatsBars() {
        MainActivity activity = launch().get();
        MatchInfo match = new MatchInfo();
        match.homeGsId = "1001";
        match.awayGsId = "1002";
        match.homeTeam = "Northbridge United";
        match.awayTeam = "Eastport City";
        // Only the two gs ids and the team names are set before showH2H.
        activity.showH2H(match);
        assertTrue(waitFor(() -> current(activity) instanceof H2hFragment && shows(activity, "Eastport City")));
        // one meeting, won 2-1 by the home side: total and home wins 1-0, away wins 0-0
        assertTrue(waitFor(() -> texts(activity.getWindow().getDecorView()).toString().contains("Total, 1, 0, Wins, Home, 1, 0, Away, 0, 0")));
    }

    /**
     * The team screen starts with menuType 5; the first star tap stores the key "1001|1" (team id
     * and type 1) and sets 6, and the second tap removes it and sets 5 again.
     */
    @Test
    public void starAddsAndRemovesTheTeamFromFavourites() {
        MainActivity activity = open("/team/1001");
        assertTrue(waitFor(() -> activity.menuType == 5));
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertTrue(waitFor(() -> favourites(activity).containsKey("1001|1")));
        assertEquals(6, activity.menuType);
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertTrue(waitFor(() -> !favourites(activity).containsKey("1001|1")));
        assertEquals(5, activity.menuType);
    }

    static LinkedHashMap favourites(MainActivity activity) {
        LinkedHashMap[] out = {null};
        // The map is delivered through a callback, so the array carries it out of the lambda and
        // waitFor waits for it.
        TeamRegistry.loadFavorites(activity, map -> out[0] = map);
        waitFor(() -> out[0] != null);
        // An empty map is returned if the callback never ran, so containsKey checks fail instead
        // of throwing.
        return out[0] == null ? new LinkedHashMap() : out[0];
    }

    static String header(MainActivity activity, int list, int position) {
        StickyListHeadersListView l = lists(activity.getWindow().getDecorView()).get(list);
        // Reads the first visible text of the section header for the row at that position.
        return texts(l.getAdapter().getHeaderView(position, null, l)).get(0);
    }

    /**
     * On team 1001's overview the header of row 1 reads "Now live". For team 1006 it starts with
     * "Next match: ", and row 1 holds both teams of that match.
     */
    @Test
    public void highlightedRowIsTodaysMatchElseTheNextOne() {
        MainActivity today = open("/team/1001");
        assertTrue(waitFor(() -> shows(today, "Kingsford Rovers")));
        assertEquals("Now live", header(today, 0, 1));
        MainActivity next = open("/team/1006");
        assertTrue(waitFor(() -> shows(next, "Deportivo Norte")));
        assertTrue(header(next, 0, 1).startsWith("Next match: "));
        assertTrue(rows(next).get(1).containsAll(List.of("Atletico Sierra", "Deportivo Norte")));
    }

    @Test
    public void formLettersSetTheShapes() throws Exception {
        MainActivity activity = open("/team/1001");
        assertTrue(waitFor(() -> shows(activity, "George Fletcher")));
        StickyListHeadersListView l = lists(activity.getWindow().getDecorView()).get(0);
        View card = l.getAdapter().getView(0, null, l);
        String shape = new JSONObject(get("/footapi/team_gs/1001.json")).getString("shape");
        int[] ids = {R.id.shape_home1, R.id.shape_home2, R.id.shape_home3, R.id.shape_home4, R.id.shape_home5};
        for (int i = 0; i < 5; i++) {
            // Row 0 of the overview list is the team card that holds the five form views.
            MatchShapeItem.MatchResult result = ((MatchShapeItem) card.findViewById(ids[i])).result;
            assertEquals(shape.charAt(i) == 'W' ? MatchShapeItem.MatchResult.WIN : shape.charAt(i) == 'D' ? MatchShapeItem.MatchResult.DRAW : MatchShapeItem.MatchResult.LOSE, result);
        }
    }

    @Test
    public void transfersShowDirectionAndType() {
        MainActivity in = open("/team/1001");
        assertTrue(waitFor(() -> shows(in, "Free transfer")));
        assertEquals("IN", header(in, 2, 0));
        MainActivity out = open("/team/1006");
        assertTrue(waitFor(() -> shows(out, "Sam Cooper")));
        List<List<String>> rows = rows(out);
        // The transfers list is the last list collected, so its rows end the concatenated rows.
        assertTrue(rows.get(rows.size() - 2).containsAll(List.of("Mario Molina", "12.5M", "TSV Nordhafen")));
        assertTrue(rows.get(rows.size() - 1).containsAll(List.of("Sam Cooper", "Free transfer", "Northbridge United")));
        assertEquals("IN", header(out, 2, 0));
        assertEquals("OUT", header(out, 2, 1));
    }

    /**
     * The team activity routes the same /team/ link to the team pager and shows the team's name.
     */
    @Test
    public void instantAppOpensTheLinkedTeam() {
        useHost(server.url());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example/team/1001"));
        com.melvibex.team.activity.MainActivity activity = Robolectric.buildActivity(com.melvibex.team.activity.MainActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget) instanceof TeamPagerFragment
                && texts(activity.getWindow().getDecorView()).contains("Northbridge United")));
    }

    /**
     * Reads a fixture body straight from the test server as UTF-8, so tests compare against the
     * data the screens load.
     */
    static String get(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
