/*
 * Drives the launcher under Robolectric against the test data server and checks search
 * suggestions, submitted search results, the stored search history, the team-name language pack,
 * the news list and the ranking pager. Tests reach a screen through the toolbar's search action,
 * through direct calls such as showNews and showSearchResult, or through a view intent. The
 * started and listOf helpers wait until the fragment target holds a page whose sticky list adapter
 * is bound, and only then read rows. Recording replaces the methods that open other areas, so a
 * tap can be checked from the strings it collects instead of a real screen change. Server
 * assertions read the request paths the server logged, so each test checks both what was shown and
 * what was fetched.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.test.core.app.ApplicationProvider;

import app.fixtures.MatchEvent;
import app.util.SearchHistory;
import app.util.TeamDbHelper;

import com.melvibex.combined.activity.MainActivity;
import com.melvibex.football.base.view.SearchViewCustom;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** News, FIFA ranking, search and the team-name language pack, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SearchNewsRankingTest extends AppTestBase {

    /** The launcher, recording the screens of other areas that a search result opens. */
    public static class Recording extends MainActivity {
        /**
         * Entries are appended in call order and never cleared within a test, so tests compare the
         * whole list or index it by tap order.
         */
        final List<String> opened = new ArrayList<>();

        @Override
        public void showTeamInfo(String id, String activeTab) {
            // The tab argument is dropped, so team taps always read "team <id>".
            opened.add("team " + id);
        }

        @Override
        public void showPlayerInfo(String id, String activeTab) {
            // The tab argument is kept; in the submitted-search test it carries the result's
            // display text, matched after a numeric id.
            opened.add("player " + id + " " + activeTab);
        }

        @Override
        public void showLeagueMenu(String country, String name, String key) {
            // Fields are joined by single spaces, so the league entry reads country, then name,
            // then key.
            opened.add("league " + country + " " + name + " " + key);
        }

        @Override
        public void showSpecialItem(MatchEvent item) {
            // Only the event type is recorded; for news taps the test expects the article link in
            // it.
            opened.add("special " + item.type);
        }
    }

    private static Recording launchRecording() {
        // The host must be set before the activity is built, so its first config and data requests
        // reach the test server.
        useHost(server.url());
        // setup() takes the activity through create, start and resume; started then waits until
        // the first screen is populated.
        return started(Robolectric.buildActivity(Recording.class).setup().get());
    }

    /** Waits for the start screen and its first rows, which the launcher shows once the config has loaded. */
    private static <T extends MainActivity> T started(T activity) {
        // All three must hold: a fragment in the target, a view with id list, and an adapter on
        // it, so no test reads rows before they are bound. The assertion fails if this never
        // happens within waitFor.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget) != null
                && activity.findViewById(R.id.list) != null && ((StickyListHeadersListView) activity.findViewById(R.id.list)).getAdapter() != null));
        return activity;
    }

    private static SearchViewCustom searchAction(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        // Expanding the item first makes the toolbar create and attach the search view, so the
        // returned view is the live one tied to this activity.
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        return (SearchViewCustom) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private static List<String> rows(Cursor c, int column) {
        List<String> result = new ArrayList<>();
        // moveToPosition(-1) rewinds before the first row, so every row is read even after an
        // earlier pass; moveToNext returns false past the last row.
        for (c.moveToPosition(-1); c != null && c.moveToNext(); ) {
            result.add(c.getString(column));
        }
        return result;
    }

    /** The sticky list of the page shown in the fragment target, once its adapter holds rows. */
    private static StickyListHeadersListView listOf(MainActivity activity, int rows) {
        // A one-element array lets the lambda store the view, since captured locals must be
        // effectively final.
        StickyListHeadersListView[] found = new StickyListHeadersListView[1];
        waitFor(() -> {
            Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget);
            // With no pager, or one not yet added, an empty list is iterated and the condition
            // stays false until the next check.
            for (Fragment page : pager == null || !pager.isAdded() ? List.<Fragment>of() : pager.getChildFragmentManager().getFragments()) {
                // The pager keeps neighbouring pages created, so only a page flagged user-visible
                // is taken; otherwise a neighbour's list could be read instead.
                if (page.getView() != null && page.getUserVisibleHint()) {
                    found[0] = page.getView().findViewById(R.id.list);
                }
            }
            // The count must equal rows exactly, so a list still holding an older or partial data
            // set keeps the wait going; with rows 0 it waits for an empty adapter.
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getCount() == rows;
        });
        // The waitFor result is ignored here; if no match appears, the last view found, possibly
        // null, is returned and the caller's assertion fails.
        return found[0];
    }

    private static String text(StickyListHeadersListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        // A fresh row view is built from the adapter rather than read from laid-out children, so
        // any position can be read without scrolling.
        return ((TextView) adapter.getView(position, null, list.getWrappedList()).findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<String> storedHistory(Context context) {
        // The file holds one serialized List<String>; each entry joins text, type, id and a last
        // field with '|', as in "Germany|1|1104|Germany".
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput("history_search"))) {
            return (List<String>) in.readObject();
        } catch (Exception e) {
            // Any failure, including a missing file before the first add, reads as an empty
            // history, so size checks start from zero.
            return new ArrayList<>();
        }
    }

    /**
     * Typing without submitting queries the search endpoint with q and lang=us. The suggestion
     * cursor keeps the display text in column 1 and the type in column 2, here 2, 1 and 3 for
     * league, team and player. Tapping a suggestion both opens its screen and saves it to history.
     */
    @Test
    public void typingInTheSearchActionSuggestsOnlineResultsAndASuggestionOpensItsScreen() {
        Recording activity = launchRecording();
        SearchViewCustom search = searchAction(activity);
        // The search view keeps a reference to the activity it was expanded in.
        assertTrue(search.activity == activity);
        search.setQuery("ger", false);
        // Waiting on the exact count of three avoids reading a cursor left from an earlier query.
        assertTrue(waitFor(() -> search.getSuggestionsAdapter().getCursor() != null
                && search.getSuggestionsAdapter().getCursor().getCount() == 3));
        Cursor c = search.getSuggestionsAdapter().getCursor();
        assertEquals(List.of("Bundesliga", "Germany", "Julian Kruger"), rows(c, 1));
        assertEquals(List.of("2", "1", "3"), rows(c, 2));
        assertTrue(server.requests("/footapi/search_v2").contains("/footapi/search_v2?q=ger&lang=us"));
        // Index 1 is the team row, so the click reaches showTeamInfo with id 1104.
        assertTrue(clickSuggestion(search, 1));
        assertEquals(List.of("team 1104"), activity.opened);
        // The history is written outside the click call, hence the wait; the entry holds the text,
        // type 1, id 1104 and the text again.
        assertTrue(waitFor(() -> storedHistory(activity).equals(List.of("Germany|1|1104|Germany"))));
    }

    private static boolean clickSuggestion(SearchViewCustom search, int position) {
        try {
            // SearchView keeps its suggestion listener in a private field, so the test reads it by
            // reflection and calls the listener the view installed, without rendering the
            // dropdown.
            java.lang.reflect.Field f = androidx.appcompat.widget.SearchView.class.getDeclaredField("mOnSuggestionListener");
            f.setAccessible(true);
            return ((androidx.appcompat.widget.SearchView.OnSuggestionListener) f.get(search)).onSuggestionClick(position);
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access becomes a test failure rather than a silent false.
            throw new AssertionError(e);
        }
    }

    /**
     * The space in "Real Costa" is sent as %20. An empty field makes suggestions come from the
     * stored history, newest first: "Jack Walker", added second, comes before "Premier League".
     * Column 3 holds "EnglandPremierLeague" for the league entry and is empty for the player
     * entry.
     */
    @Test
    public void searchQueriesAreEncodedAndAnEmptyFieldSuggestsTheHistoryNewestFirst() {
        MainActivity activity = started(launch().get());
        SearchViewCustom search = searchAction(activity);
        search.setQuery("Real Costa", false);
        assertTrue(waitFor(() -> search.getSuggestionsAdapter().getCursor() != null
                && search.getSuggestionsAdapter().getCursor().getCount() == 1));
        assertTrue(server.requests("/footapi/search_v2").contains("/footapi/search_v2?q=Real%20Costa&lang=us"));
        SearchHistory history = new SearchHistory();
        history.addItem(activity, "Premier League", "EnglandPremierLeague", "England", 2);
        // Each add is awaited before the next, so the two entries land in a known order.
        assertTrue(waitFor(() -> storedHistory(activity).size() == 1));
        history.addItem(activity, "Jack Walker", "30001", null, 3);
        assertTrue(waitFor(() -> storedHistory(activity).size() == 2));
        search.setQuery("", false);
        assertTrue(waitFor(() -> search.getSuggestionsAdapter().getCursor() != null
                && search.getSuggestionsAdapter().getCursor().getCount() == 2));
        Cursor c = search.getSuggestionsAdapter().getCursor();
        assertEquals(List.of("Jack Walker", "Premier League"), rows(c, 1));
        assertEquals(List.of("", "EnglandPremierLeague"), rows(c, 3));
    }

    /**
     * Up to eleven entries are kept. Adding a twelfth distinct entry drops the oldest, so Team 1
     * goes and Team 2 becomes first. Adding "Team 5 again" with the same id 5 at the full size of
     * 11 removes the oldest, Team 2, and the earlier Team 5 entry, then appends the new one: 11 -
     * 2 + 1 = 10, with Team 3 first and the new entry last.
     */
    @Test
    public void historyDropsOneOldEntryPerAddAndKeepsOneEntryPerText() {
        Context context = ApplicationProvider.getApplicationContext();
        SearchHistory history = new SearchHistory();
        for (int i = 1; i <= 12; i++) {
            history.addItem(context, "Team " + i, "" + i, "", 1);
            // The size grows with i up to 11 and then stays there, and the newest entry is always
            // last.
            int expected = Math.min(i, 11);
            String last = "Team " + i + "|1|" + i + "|";
            assertTrue(waitFor(() -> {
                List<String> stored = storedHistory(context);
                return stored.size() == expected && stored.get(expected - 1).equals(last);
            }));
        }
        assertEquals("Team 2|1|2|", storedHistory(context).get(0));
        history.addItem(context, "Team 5 again", "5", "", 1);
        assertTrue(waitFor(() -> storedHistory(context).size() == 10));
        assertEquals("Team 3|1|3|", storedHistory(context).get(0));
        assertEquals("Team 5 again|1|5|", storedHistory(context).get(9));
    }

    /**
     * With a German locale, the launcher fetches teams_de.json with lang=de once at start, records
     * "de" as the installed pack, and the helper then returns the translated names.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void theLanguagePackInstallsAtStartAndGivesTranslatedTeamNames() {
        TeamDbHelper.instance = null; // a helper of an earlier test's app
        launch();
        // The pref is awaited before any lookup, so the names are read only after the pack is
        // recorded as installed.
        assertTrue(waitFor(() -> "de".equals(prefs().getString("installed_language_pack", null))));
        assertEquals(List.of("/footapi/languagepacks/teams_de.json?lang=de"), server.requests("/footapi/languagepacks/"));
        TeamDbHelper names = TeamDbHelper.getDefaultInstance(ApplicationProvider.getApplicationContext());
        assertEquals("Northbridge Utd.", names.getTeamName("1001"));
        assertEquals("Eastport City", names.getTeamName("1002"));
        // An id followed by extra text finds no name instead of matching 1001, and an unknown id
        // also gives null.
        assertNull(names.getTeamName("1001 OR 1=1"));
        assertNull(names.getTeamName("999999"));
    }

    /**
     * The GB news list shows three rows, each with a title, a date formatted dd/dd/dd hh:mm and an
     * ImageView thumbnail. A tap goes to showSpecialItem with the link as type, or, once
     * openNewsLinkInBrowser is true, starts an ACTION_VIEW intent for the link.
     */
    @Test
    public void newsListsItemsWithImageTitleAndDateAndATapOpensTheLink() {
        Recording activity = launchRecording();
        activity.showNews("GB");
        StickyListHeadersListView list = listOf(activity, 3);
        assertEquals("Northbridge United edge Eastport City in late thriller", text(list, 0, R.id.title));
        assertTrue(text(list, 0, R.id.date).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertTrue(list.getAdapter().getView(0, null, list.getWrappedList()).findViewById(R.id.thumb) instanceof android.widget.ImageView);
        assertTrue(server.requests("/footapi/news/").contains("/footapi/news/GB.json"));
        // the served config asks for news links as special items
        assertTrue(waitFor(() -> prefs().contains("openNewsLinkInBrowser")));
        // Position 1 is the second article; with the pref as served, the tap is recorded as a
        // special item.
        list.getWrappedList().performItemClick(null, 1, 1);
        assertEquals(List.of("special https://news.example/gb/2"), activity.opened);
        // commit() writes synchronously, so the next tap already reads true.
        prefs().edit().putBoolean("openNewsLinkInBrowser", true).commit();
        list.getWrappedList().performItemClick(null, 2, 2);
        // The tap starts an ACTION_VIEW intent for the third article's link, which Robolectric
        // records instead of launching it.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://news.example/gb/3"), browser.getData());
    }

    /**
     * A view intent on a /ranking/ path opens the yearly ranking pager. Page 0 lists eight teams
     * with rank and points; the pager has 14 pages, the last titled 2011. After moving to page 1,
     * that page's list shows France first and a 2023 ranking file has been requested with lang=us.
     */
    @Test
    public void theRankingDeepLinkShowsTheTeamsOfEachYear() {
        useHost(server.url());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example/ranking/2019"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        StickyListHeadersListView list = listOf(activity, 8);
        assertEquals("Spain", text(list, 0, R.id.teamname));
        assertEquals("1", text(list, 0, R.id.rank));
        assertEquals("1906", text(list, 0, R.id.points));
        assertEquals("Portugal", text(list, 7, R.id.teamname));
        ViewPager pager = activity.findViewById(R.id.pager);
        // Index 13 is the last page, so with 14 pages the titles run down to 2011.
        assertEquals(14, pager.getAdapter().getCount());
        assertEquals("2011", pager.getAdapter().getPageTitle(13));
        pager.setCurrentItem(1);
        // listOf looks up the visible page again on each check, so it picks up page 1's list once
        // it holds eight rows.
        assertTrue(waitFor(() -> text(listOf(activity, 8), 0, R.id.teamname).equals("France")));
        assertTrue(server.requests("/footapi/rankings/").contains("/footapi/rankings/ranking_fifa_2023.json?lang=us"));
    }

    /**
     * Submitting the query opens a result list in the same league, team, player order as the
     * suggestions, each title starting with the name and " - ". Tapping each row opens the
     * matching area through the Recording overrides.
     */
    @Test
    public void submittedSearchListsTeamsPlayersAndLeaguesAndAResultOpensItsScreen() {
        Recording activity = launchRecording();
        searchAction(activity).setQuery("ger", true);
        StickyListHeadersListView list = listOf(activity, 3);
        assertTrue(text(list, 0, R.id.title).startsWith("Bundesliga - "));
        assertTrue(text(list, 1, R.id.title).startsWith("Germany - "));
        assertTrue(text(list, 2, R.id.title).startsWith("Julian Kruger - "));
        for (int i = 0; i < 3; i++) {
            // Rows are tapped in order, so opened indexes 0 to 2 follow the row order.
            list.getWrappedList().performItemClick(null, i, i);
        }
        assertEquals("league Germany Bundesliga GermanyBundesliga", activity.opened.get(0));
        assertEquals("team 1104", activity.opened.get(1));
        assertTrue(activity.opened.get(2).matches("player \\d+ Julian Kruger"));
    }

    /**
     * Both a query without a match and an empty query end in an empty list with the no_data text
     * visible, and the empty query is still sent to the server as q with no value.
     */
    @Test
    public void anEmptySearchAndASearchWithoutMatchShowTheNoDataMessage() {
        MainActivity activity = started(launch().get());
        for (String query : new String[] {"zzz", ""}) {
            activity.showSearchResult(query);
            StickyListHeadersListView list = listOf(activity, 0);
            // The nodata view is a sibling of the list, so it is found through the list's parent.
            TextView empty = ((View) list.getParent()).findViewById(R.id.nodata);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(activity.getString(R.string.no_data), empty.getText().toString());
        }
        assertTrue(server.requests("/footapi/search_v2").contains("/footapi/search_v2?q=&lang=us"));
    }
}
