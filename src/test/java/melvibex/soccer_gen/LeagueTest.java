/*
 * Robolectric tests for the league and country screens, opened through deep links on a launcher
 * subclass that records match taps. open() points the app at the stub server and builds the
 * activity with a link; tab() waits until a tab of the given class in the current screen's child
 * fragments has list rows. shownText flattens visible views into "text|" strings that the
 * assertions compare. Some tests build the standings and fixtures adapters directly from JSON; the
 * starred leagues they share through MatchRegistry are cleared before each test.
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
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import app.fixtures.Standings;
import app.football.fragments.BaseStickyListFragment;
import app.football.fragments.HomeFragment;
import app.league.FixturesFragment;
import app.league.LeaguePagerFragment;
import app.league.LeagueTableFragment;
import app.league.TopScorersFragment;
import app.leagues.LeaguesPagerFragment;
import app.util.FixtureExtractor;
import app.util.MatchRegistry;

import com.google.gson.stream.JsonReader;
import com.melvibex.combined.activity.MainActivity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import ui.adapters.FixturesAdapter;
import ui.adapters.LeagueTableAdapter;

@RunWith(RobolectricTestRunner.class)
public class LeagueTest extends AppTestBase {

    /** The launcher, recording the match screens it is asked for. */
    public static class RecordingActivity extends MainActivity {
        /**
         * Ids from the one-argument showMatchInfo overload, kept in call order, so a tap opens no
         * match screen.
         */
        final List<String> shownMatches = new ArrayList<>();

        @Override
        public void showMatchInfo(String matchId) {
            shownMatches.add(matchId);
        }
    }

    /** Starred leagues are kept in a file and a static cache: each test starts without any. */
    @Before
    public void clearFavourites() {
        MatchRegistry.clearAll(ApplicationProvider.getApplicationContext());
    }

    static RecordingActivity open(String link) {
        // The host is set before the build; only the link's path, such as
        // "/league/EnglandPremierLeague/Standings", chooses the screen and tab.
        useHost(server.url());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example" + link));
        return Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
    }

    static Fragment screen(MainActivity activity) {
        // Returns null before any screen is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget);
    }

    /** The pager tab of the given class, once its list has rows. */
    static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        // The screen must be added before its child fragment manager is read.
        assertTrue(waitFor(() -> screen(activity) != null && screen(activity).isAdded()));
        assertTrue(waitFor(() -> {
            for (Fragment f : screen(activity).getChildFragmentManager().getFragments()) {
                // The first child of the type that has a view decides: if its list is still empty,
                // the predicate returns false and polling goes on.
                if (type.isInstance(f) && f.getView() != null) {
                    StickyListHeadersListView list = f.getView().findViewById(R.id.list);
                    return list.getAdapter() != null && list.getAdapter().getCount() > 0;
                }
            }
            return false;
        }));
        // The fragment is looked up again to return it; null comes back only if it has gone since
        // the wait.
        for (Fragment f : screen(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    static StickyListHeadersListView list(Fragment f) {
        return f.getView().findViewById(R.id.list);
    }

    static String shownText(View v) {
        // INVISIBLE and GONE views both give "", and a hidden group drops all of its descendants.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView, buttons included, gives its text plus "|", so a row showing "1" and a team
        // name reads "1|Northbridge United|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        // Children are visited depth first in layout order, so the result follows the order on
        // screen.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shownText(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static int currentTab(MainActivity activity) {
        // Reads the selected index of the screen's ViewPager: 0 is the schedule, 1 the standings,
        // 2 the top scorers.
        return ((ViewPager) screen(activity).getView().findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void leagueShowsItsScheduleStandingsWithLegendAndTopScorers() {
        RecordingActivity activity = open("/league/EnglandPremierLeague");
        FixturesFragment schedule = tab(activity, FixturesFragment.class);
        assertTrue(screen(activity) instanceof LeaguePagerFragment);
        assertEquals(0, currentTab(activity));
        // The header's first visible text is the league name.
        assertTrue(waitFor(() -> shownText(screen(activity).getView()).startsWith("Premier League|")));
        assertTrue(shownText(list(schedule)).contains("Round 2|"));

        ListView rows = list(schedule).getWrappedList();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // A tap on the first schedule row records that fixture's id.
        assertEquals(((app.fixtures.Fixture) list(schedule).getAdapter().getItem(0)).id, activity.shownMatches.get(0));

        LeagueTableFragment table = tab(activity, LeagueTableFragment.class);
        String standings = shownText(table.getView());
        // The standings text is the failure message; the row's cells read in column order.
        assertTrue(standings, standings.contains("1|Northbridge United|15|7|2|6|20-15|5|23|"));
        // The legend comes after the table rows, so its entries end the text.
        assertTrue(standings.endsWith("Champions League|Relegation|"));

        String scorers = shownText(list(tab(activity, TopScorersFragment.class)));
        // A scorer row reads name, team, then the goals with the bracketed figure.
        assertTrue(scorers, scorers.contains("Kyle Mills|Millbank Athletic|11 (0)|"));
    }

    @Test
    public void starPutsTheLeagueAmongTheStartTabsFavouritesAndTakesItOff() {
        RecordingActivity activity = open("/league/GermanyBundesliga");
        // activeLeagueKey is set once the league has loaded; menuType is 1 here, before the star,
        // and 2 on the reopen below, once the league is starred.
        assertTrue(waitFor(() -> activity.menuType == 1 && activity.activeLeagueKey != null));
        // ForumVotersTest.menu supplies the activity's options menu, and the favourite item is
        // sent as a user selection.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ForumVotersTest.menu(activity).findItem(R.id.action_favorite));
        activity.showStartMenu();
        // The starred league replaces the default leagues on the start list.
        assertEquals(HomeTest.startRows("Bundesliga"), HomeTest.texts(HomeTest.shown(activity, 0), R.id.title));
        RecordingActivity again = open("/league/GermanyBundesliga");
        assertTrue(waitFor(() -> again.menuType == 2 && again.activeLeagueKey != null));
        again.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ForumVotersTest.menu(again).findItem(R.id.action_favorite));
        again.showStartMenu();
        // After the star is taken off, the feed defaults return.
        assertEquals(HomeTest.startRows("Premier League", "La Liga"), HomeTest.texts(HomeTest.shown(again, 0), R.id.title));
    }

    @Test
    public void twoStarredLeaguesOfACountryKeepTheirOrderAndASwapSwapsThem() {
        RecordingActivity activity = null;
        // activity keeps the last launcher opened, and both stars go into the MatchRegistry cache
        // shared by every launcher.
        for (String key : List.of("EnglandPremierLeague", "EnglandChampionship")) {
            RecordingActivity league = activity = open("/league/" + key);
            assertTrue(waitFor(() -> league.menuType == 1 && league.activeLeagueKey != null));
            league.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ForumVotersTest.menu(league).findItem(R.id.action_favorite));
        }
        activity.showStartMenu();
        BaseStickyListFragment start = HomeTest.shown(activity, 0);
        // Premier League was starred first, yet the start list shows Championship before it.
        List<String> rows = HomeTest.startRows("Championship", "Premier League");
        assertEquals(rows, HomeTest.texts(start, R.id.title));
        ((HomeFragment) start).reload();
        // A reload must give the same two rows in the same order.
        assertTrue(waitFor(() -> HomeTest.texts(start, R.id.title).equals(rows)));
        // Row 0 is "Remove ads" and row 1 "Agenda", so rows 2 and 3 are the two leagues that the
        // long press and the tap swap.
        HomeTest.longPress(start, 2);
        HomeTest.tap(start, 3);
        assertTrue(waitFor(() -> HomeTest.texts(start, R.id.title).equals(HomeTest.startRows("Premier League", "Championship"))));
        // The swap also changes the key order of the static favoriteLeagues map.
        assertEquals(List.of("EnglandPremierLeague", "EnglandChampionship"), new ArrayList<>(MatchRegistry.favoriteLeagues.keySet()));
    }

    @Test
    public void matchBellsAreOffForFinishedMatchesAndNeedAPushToken() {
        RecordingActivity activity = open("/league/EnglandPremierLeague");
        ListView rows = list(tab(activity, FixturesFragment.class)).getWrappedList();
        List<String> tags = new ArrayList<>();
        View open = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View icon = rows.getChildAt(i).findViewById(R.id.notifyicon);
            // Each bell icon's tag gives its state: "disabled", "inactive" or "active".
            tags.add((String) icon.getTag());
            // The first inactive bell is kept for the tap below; its notify view takes the click.
            if (icon.getTag().equals("inactive") && open == null) open = rows.getChildAt(i).findViewById(R.id.notify);
        }
        // The tags are the failure message.
        assertTrue(tags.toString(), tags.contains("disabled") && open != null);
        open.performClick();
        // No push token is marked as stored here, unlike HomeTest's bell test, so the tap only
        // shows the error_no_gcm toast.
        assertEquals(activity.getString(R.string.error_no_gcm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leagueDeepLinksOpenTheAskedTab() {
        // "Standings" selects tab 1, "Topscorers" tab 2, and any other suffix such as "Other" the
        // schedule at 0.
        assertEquals(1, currentTab(withTab(open("/league/SpainLaLiga/Standings"), LeagueTableFragment.class)));
        assertEquals(2, currentTab(withTab(open("/league/SpainLaLiga/Topscorers"), TopScorersFragment.class)));
        assertEquals(0, currentTab(withTab(open("/league/SpainLaLiga/Other"), FixturesFragment.class)));
    }

    static MainActivity withTab(MainActivity activity, Class<? extends Fragment> type) {
        // Waiting for the tab's rows ensures the pager has settled before currentTab reads it.
        tab(activity, type);
        return activity;
    }

    @Test
    public void countryShowsItsLeaguesAndALeagueOpensItsPager() {
        RecordingActivity activity = open("/leagues/Germany");
        // The country screen's first child fragment lists the leagues in a plain ListView under
        // android.R.id.list, not the sticky list the league tabs use.
        assertTrue(waitFor(() -> screen(activity) instanceof LeaguesPagerFragment && screen(activity).getChildFragmentManager().getFragments().size() > 0));
        Fragment leagues = screen(activity).getChildFragmentManager().getFragments().get(0);
        ListView rows = leagues.getView().findViewById(android.R.id.list);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0));
        // Germany has one league in the stub data, so the list reads "Bundesliga|".
        assertEquals("Bundesliga|", shownText(rows));
        // The prompt is shown upper-cased, so the expected text is upper-cased before the check.
        assertTrue(shownText(screen(activity).getView()), shownText(screen(activity).getView()).contains("Germany - Select a competition".toUpperCase()));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        tab(activity, FixturesFragment.class);
        // Tapping the league opens the league pager with the league key and its country as
        // arguments.
        assertEquals("GermanyBundesliga", screen(activity).getArguments().getString("key"));
        assertEquals("Germany", screen(activity).getArguments().getString("country"));
    }

    @Test
    public void groupedTablesShowOneHeaderPerGroupRankChangesLegendAndTheLocalTeam() throws Exception {
        RecordingActivity activity = open("/league/EnglandPremierLeague/Standings");
        LeagueTableFragment table = tab(activity, LeagueTableFragment.class);
        // Two groups of two teams; the position changes are 1, -1, 0 and 0, and the descriptions
        // repeat "Next round" and end with "None".
        table.setTableJson(new JSONObject("{groups:["
                + "{group:'Group A',round:'3',teams:[" + row("g1", 1, "#2E7D32", "Next round", 0) + "," + row("g2", -1, "#2E7D32", "Next round", 0) + "]},"
                + "{group:'Group B',round:'3',teams:[" + row("g3", 0, "#1565C0", "Play-offs", 1) + "," + row("g4", 0, "#9E9E9E", "None", 0) + "]}]}"));
        table.reload();
        // The condition is never true, so waitFor is used only for its wait, letting queued work
        // run; its false result is ignored.
        waitFor(() -> false);
        LeagueTableAdapter adapter = (LeagueTableAdapter) list(table).getAdapter();
        // Header ids follow the group index: row 1 is in group 0 and row 2 starts group 1.
        assertEquals(4, adapter.getCount());
        assertEquals(0, adapter.getHeaderId(1));
        assertEquals(1, adapter.getHeaderId(2));
        // A group header reads "<group> - Round <round>".
        assertEquals("Group B - Round 3|", shownText(adapter.getHeaderView(2, null, new FrameLayout(activity))));

        ImageView up = adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.rank_change_image);
        ImageView down = adapter.getView(1, null, new FrameLayout(activity)).findViewById(R.id.rank_change_image);
        View same = adapter.getView(2, null, new FrameLayout(activity));
        // A position change of 1 gives the up arrow and -1 the down arrow.
        assertEquals(R.drawable.arrow_up, shadowOf(up.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.arrow_down, shadowOf(down.getDrawable()).getCreatedFromResId());
        // A change of 0 hides the arrow as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, same.findViewById(R.id.rank_change_image).getVisibility());
        // The legend lists each description once, in first-seen order, and leaves out "None": here
        // "Next round" and "Play-offs".
        assertTrue(waitFor(() -> shownText(table.getView().findViewById(R.id.tablelegend)).equals("Next round|Play-offs|")));

        // An empty group list hides both the table header and the legend.
        table.setTableJson(new JSONObject("{groups:[]}"));
        table.reload();
        assertEquals(View.GONE, table.getView().findViewById(R.id.table_header_include).getVisibility());
        assertEquals(View.GONE, table.getView().findViewById(R.id.tablelegend).getVisibility());
    }

    static String row(String id, int change, String color, String description, int live) {
        // The position is the id without its first character and id_sw is the id prefixed with
        // "s", so row("g3", ...) gives position "3" and id_sw "sg3"; live is 1 or 0.
        return "{id_gs:'" + id + "',id_sw:'s" + id + "',rank:'',position:'" + id.substring(1) + "',team:'Team " + id + "',matchPoints:'3',totalWon:'1',"
                + "totalDraw:'1',totalLost:'1',totalGoalsFor:'4',totalGoalsAgainst:'4',goalDifference:'0',points:'4',position_change:" + change
                + ",isLive:" + live + ",color:'" + color + "',description_v2:'" + description + "'}";
    }

    @Test
    public void fixtureRoundsHeadTheirDaysByWeekStageOrStageRound() {
        MainActivity activity = open("/league/EnglandPremierLeague");
        // Fixtures 1 and 2 share a date and week 5; 3 carries a stage name, 4 a stage round, and 5
        // a second, empty "status" field after "FT".
        Standings parsed = FixtureExtractor.parseFixtures(new JsonReader(new StringReader("["
                + fixture("1", "10/01/2026", "\"week\":\"5\"") + "," + fixture("2", "10/01/2026", "\"week\":\"5\"") + ","
                + fixture("3", "11/01/2026", "\"stageName\":\"Semi-finals\"") + "," + fixture("4", "12/01/2026", "\"stageRound\":\"Leg 2\"") + ","
                + fixture("5", "13/01/2026", "\"status\":\"\"") + "]")));
        FixturesAdapter adapter = new FixturesAdapter(activity, parsed.rows);
        assertEquals(5, adapter.getCount());
        // Rows with the same date and week share a header id, and the stage-named row on another
        // date gets a different one.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertFalse(adapter.getHeaderId(1) == adapter.getHeaderId(2));
        String[] rounds = new String[5];
        for (int i = 0; i < 5; i++) rounds[i] = ((TextView) adapter.getHeaderView(i, null, new FrameLayout(activity)).findViewById(R.id.fixture_round)).getText().toString();
        // A week number shows as "Round 5", stage names and rounds appear as given, and a fixture
        // with none of these fields shows "".
        assertEquals("Round 5", rounds[0]);
        assertEquals("Semi-finals", rounds[2]);
        assertEquals("Leg 2", rounds[3]);
        assertEquals("", rounds[4]);
        // index comes out as 4, the position of the fifth fixture, the only one that repeats
        // "status" with an empty value.
        assertEquals(4, parsed.index);
    }

    static String fixture(String id, String date, String round) {
        // Every fixture is finished with a 1 - 0 score at 12:00; the round field is appended last,
        // so a repeated key such as "status" comes after the one set here.
        return "{\"id\":\"" + id + "\",\"localteam\":\"A\",\"visitorteam\":\"B\",\"status\":\"FT\",\"scoretime\":\"1 - 0\",\"date\":\"" + date + "\",\"time\":\"12:00\"," + round + "}";
    }
}
