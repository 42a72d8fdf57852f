/*
 * Robolectric tests that launch the app's main activity against the stub data server and check the
 * home pager's start, live and today tabs, the sticky-header fixture adapter and the
 * favourite-league repair logic. Static helpers find the pager in the fragment target, fetch a
 * page's sticky list, poll with waitFor until the rows are on screen, and read row texts by
 * inflating each adapter position. Tests tap and long-press through the list's own listeners, then
 * poll until the rows or the stub server's request log match. Favourite teams and leagues persist
 * in registries and preferences shared by every test, so they are cleared before each one. The app
 * must be pointed at a server with useHost before its activity is built.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import app.adapters.FixtureCountryAdapter;
import app.fixtures.Fixture;
import app.football.fragments.BaseStickyListFragment;
import app.football.fragments.HomeFragment;
import app.football.fragments.HomeViewPagerFragment;
import app.util.MatchRegistry;
import app.util.MatchUtil;
import app.util.SessionTracker;
import app.util.TeamRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvibex.combined.activity.MainActivity;
import com.melvibex.football.base.application.FootballApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import notice.NoticeDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.WrapperView;

import stubs.DataServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /** Records the match the launcher is asked to open. */
    public static class RecordingActivity extends MainActivity {
        /**
         * Holds the match id of the last showMatchInfo call, and stays null until a match row is
         * tapped.
         */
        String matchId;

        /**
         * This override replaces the launcher's own handling, so a tap records the id and opens no
         * match screen.
         */
        @Override
        public void showMatchInfo(String matchId, String homeTeam, String awayTeam, String homeId, String awayId, String status, String league, String scoreTime) {
            this.matchId = matchId;
        }
    }

    /** Favourites are kept in files and static caches: each test starts without any. */
    @Before
    public void clearFavourites() {
        // Leagues and teams sit in separate registries and both are cleared, because startRows
        // assumes that neither holds any favourites.
        MatchRegistry.clearAll(ApplicationProvider.getApplicationContext());
        TeamRegistry.clearStoredData(ApplicationProvider.getApplicationContext());
    }

    /**
     * Returns null instead of failing while another screen fills the target, such as after a start
     * row has opened a league, so waitFor predicates can poll it safely.
     */
    static HomeViewPagerFragment pager(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget);
        return f instanceof HomeViewPagerFragment ? (HomeViewPagerFragment) f : null;
    }

    static BaseStickyListFragment page(MainActivity activity, int index) {
        // Call this only once pager(activity) is non-null, because it dereferences the pager
        // directly; the cast assumes every page is a sticky list.
        return (BaseStickyListFragment) pager(activity).getPagerAdapter().getFragment(index);
    }

    static ListAdapter rows(BaseStickyListFragment list) {
        // listView is null until the page's view exists, so this returns null and lets the shown
        // predicate keep polling rather than throw.
        return list.listView == null ? null : list.listView.getAdapter();
    }

    /** Waits until the page of the shown pager has rows on screen. */
    static BaseStickyListFragment shown(MainActivity activity, int index) {
        // All four conditions are needed: the tab must be selected, its adapter set, at least one
        // row present and the list visible. Each poll looks the pager up again, because it can be
        // replaced between polls.
        assertTrue(waitFor(() -> pager(activity) != null && pager(activity).getPager().getCurrentItem() == index
                && rows(page(activity, index)) != null && rows(page(activity, index)).getCount() > 0
                && page(activity, index).listView.getVisibility() == View.VISIBLE));
        return page(activity, index);
    }

    /** The texts the rows of the list show in the given view. */
    static List<String> texts(BaseStickyListFragment list, int id) {
        List<String> out = new ArrayList<>();
        // Going over the adapter count instead of the laid-out children also covers rows scrolled
        // off screen.
        for (int i = 0; i < list.listView.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position,
            // parented to the wrapped ListView; the cast fails if a row lacks the given view id.
            out.add(((TextView) list.listView.getAdapter().getView(i, null, list.listView.getWrappedList()).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Launches the app and waits for its start screen. */
    static <T extends MainActivity> T started(Class<T> type) {
        // The host must be set before the activity is built, because setup() drives the activity
        // through create, start and resume and it may request the feeds straight away.
        useHost(server.url());
        T activity = Robolectric.buildActivity(type).setup().get();
        assertTrue(waitFor(() -> pager(activity) != null));
        return activity;
    }

    /**
     * These four rows and the three countries follow the favourites in every start list built from
     * the stub data.
     */
    static final List<String> ENTERTAINMENT = List.of("News", "Forum", "Top voters", "FIFA world ranking");
    static final List<String> COUNTRIES = List.of("England", "Spain", "Germany");

    /** The start list's rows: the offer and agenda, favourite teams and leagues, entertainment, countries. */
    static List<String> startRows(String... leagues) {
        // Worked example: startRows("Premier League", "La Liga") gives 2 + 2 + 4 + 3 = 11 rows,
        // and with the two teams "2001" and "2002" added it gives 13, so the subList(1, 13) calls
        // below drop only "Remove ads".
        List<String> rows = new ArrayList<>(List.of("Remove ads", "Agenda"));
        rows.addAll(List.of(leagues));
        rows.addAll(ENTERTAINMENT);
        rows.addAll(COUNTRIES);
        return rows;
    }

    @Test
    public void startTabListsTheFeedsDefaultLeagues() {
        MainActivity activity = started(MainActivity.class);
        BaseStickyListFragment start = shown(activity, 0);
        // With no favourites saved, the two league rows come from the app-start feed, which the
        // request log shows was fetched.
        assertTrue(waitFor(() -> texts(start, R.id.title).equals(startRows("Premier League", "La Liga"))));
        assertFalse(server.requests("/footapi/fixtures/feed_appstart.json").isEmpty());
    }

    @Test
    public void startTabListsSavedFavouriteLeaguesByCountry() {
        // The saved order is La Liga, Bundesliga, then an unknown key, but the start list shows
        // Bundesliga before La Liga and leaves out the league the feed does not know.
        java.util.LinkedHashMap<String, String> saved = new java.util.LinkedHashMap<>();
        saved.put("SpainLaLiga", "La Liga|Spain");
        saved.put("GermanyBundesliga", "Bundesliga|Germany");
        saved.put("NoSuchLeague", "Gone|Nowhere");
        MatchRegistry.storeFavorites(ApplicationProvider.getApplicationContext(), saved, () -> { });
        MainActivity activity = started(MainActivity.class);
        BaseStickyListFragment start = shown(activity, 0);
        assertTrue(waitFor(() -> texts(start, R.id.title).equals(startRows("Bundesliga", "La Liga"))));
    }

    /** The row at the position, tapped as a user would. */
    static void tap(BaseStickyListFragment list, int row) {
        // Passing the row as both position and id sends the click through the wrapped list's item
        // listener, just as a user tap would.
        list.listView.getWrappedList().performItemClick(list.listView.getAdapter().getView(row, null, list.listView.getWrappedList()), row, row);
    }

    static void longPress(BaseStickyListFragment list, int row) {
        // The long-click listener is called directly with a null view, so it must act on the
        // position alone.
        list.listView.getWrappedList().getOnItemLongClickListener().onItemLongClick(list.listView.getWrappedList(), null, row, row);
    }

    /**
     * Keys end in "|0" and values carry the "us" prefix, so favouriteTeams("2001") gives {"2001|0"
     * = "us|2001|0"}; the start row then shows "2001" as its title.
     */
    static java.util.LinkedHashMap<String, String> favouriteTeams(String... ids) {
        java.util.LinkedHashMap<String, String> teams = new java.util.LinkedHashMap<>();
        for (String id : ids) teams.put(id + "|0", "us|" + id + "|0");
        return teams;
    }

    /**
     * Runs with the PlayServicesInstalled shadow over the instrumented
     * com.google.android.gms.common package, which the purchase step at the end relies on.
     */
    @Test
    @Config(shadows = WebAppSettingsAdsTest.PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void eachStartRowOpensItsScreen() {
        TeamRegistry.saveFavorites(ApplicationProvider.getApplicationContext(), favouriteTeams("2001"), () -> { });
        MainActivity activity = started(MainActivity.class);
        // Each entry has four columns; a null argument key means that screen's arguments are not
        // checked.
        Object[][] screens = { // the row's text, the screen it opens, an argument that screen reads
                {"Agenda", agenda.ViewPagerAgendaFragment.class, null, null},
                {"2001", app.teamui.TeamPagerFragment.class, "id_sw", "2001"},
                {"Premier League", app.league.LeaguePagerFragment.class, "key", "EnglandPremierLeague"},
                {"News", news.NewsPagerFragment.class, "lang", "US"},
                {"Forum", app.forum.ForumViewPagerFragment.class, null, null},
                {"Top voters", voting.ui.ViewPagerRankingFragment.class, null, null},
                {"FIFA world ranking", ranking.RankingPagerFragment.class, null, null},
                {"Spain", app.leagues.LeaguesPagerFragment.class, "country", "Spain"}};
        for (Object[] screen : screens) {
            // The start page is looked up again on each pass, because going back can rebuild the
            // home pager.
            BaseStickyListFragment start = shown(activity, 0);
            assertTrue(waitFor(() -> texts(start, R.id.title).contains(screen[0])));
            tap(start, texts(start, R.id.title).indexOf(screen[0]));
            // The row text serves as the failure message, so a failing assertion names the row.
            assertTrue((String) screen[0], waitFor(() -> ((Class<?>) screen[1]).isInstance(startScreen(activity))));
            if (screen[2] != null) assertEquals(screen[3], startScreen(activity).getArguments().getString((String) screen[2]));
            // Going back returns to the home pager before the next row is tapped.
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
        BaseStickyListFragment start = shown(activity, 0);
        Fragment home = startScreen(activity);
        // The count is checked before the purchase so that the reset to 0 below shows as a change.
        assertEquals(1, prefs().getLong(SessionTracker.AD_COUNT_KEY, 0));
        // the purchase flow: with no store to answer it ends unpaid, the ad counters start again
        tap(start, texts(start, R.id.title).indexOf("Remove ads"));
        // home was captured before the tap, so the wait passes only once a new
        // HomeViewPagerFragment instance has taken its place.
        assertTrue(waitFor(() -> startScreen(activity) != home && startScreen(activity) instanceof HomeViewPagerFragment));
        // A default of -1 makes a missing key fail here rather than pass as 0.
        assertEquals(0, prefs().getLong(SessionTracker.AD_COUNT_KEY, -1));
        assertFalse(FootballApplication.iapPremium);
    }

    @Test
    public void startRowsFollowTheConfigTheSessionsAndASwap() {
        TeamRegistry.saveFavorites(ApplicationProvider.getApplicationContext(), favouriteTeams("2001", "2002"), () -> { });
        MainActivity activity = started(MainActivity.class);
        BaseStickyListFragment start = shown(activity, 0);
        // The two favourite teams come before the two default leagues.
        assertTrue(waitFor(() -> texts(start, R.id.title).equals(startRows("2001", "2002", "Premier League", "La Liga"))));
        // The cases run in order and their preferences build up, so later cases undo earlier ones:
        // session_count 2L brings back the offer that showPayIconAfterSessionCount 2 hid, a
        // session length of 600000 brings back the one hidden by showPayIconAfterSessionTime 10,
        // and IAPEnabled 1 reverses IAPEnabled 0.
        Object[][] cases = { // a setting, its value, the rows then shown
                {"enable_entertainment", false, List.of("Remove ads", "Agenda", "2001", "2002", "Premier League", "La Liga", "England", "Spain", "Germany")},
                {"forum_enabled", false, List.of("Remove ads", "Agenda", "2001", "2002", "Premier League", "La Liga", "News", "Top voters", "FIFA world ranking", "England", "Spain", "Germany")},
                {"showPayIconAfterSessionCount", 2, startRows("2001", "2002", "Premier League", "La Liga").subList(1, 13)},
                {"session_count", 2L, startRows("2001", "2002", "Premier League", "La Liga")},
                {"showPayIconAfterSessionTime", 10, startRows("2001", "2002", "Premier League", "La Liga").subList(1, 13)},
                {SessionTracker.SESSION_LENGTH_PREFIX, 600000L, startRows("2001", "2002", "Premier League", "La Liga")},
                {"IAPEnabled", 0, startRows("2001", "2002", "Premier League", "La Liga").subList(1, 13)},
                {"IAPEnabled", 1, startRows("2001", "2002", "Premier League", "La Liga")},
                {"removeAdsRejectedByUser", true, startRows("2001", "2002", "Premier League", "La Liga").subList(1, 13)}};
        for (Object[] c : cases) {
            // Entertainment and forum are switched back on every pass, so only the case's own
            // setting affects its expected rows.
            SharedPreferences.Editor edit = prefs().edit().putBoolean("enable_entertainment", true).putBoolean("forum_enabled", true);
            // This flag lives in the activity's private preferences and not in prefs(), so this
            // editor replaces the one above.
            if (c[0].equals("removeAdsRejectedByUser")) edit = activity.getPreferences(Context.MODE_PRIVATE).edit();
            // The value's boxed type picks the setter, so 2L is stored as a long and 2 as an int,
            // matching how the app reads each key.
            if (c[1] instanceof Boolean) edit.putBoolean((String) c[0], (Boolean) c[1]);
            else if (c[1] instanceof Long) edit.putLong((String) c[0], (Long) c[1]);
            else edit.putInt((String) c[0], (Integer) c[1]);
            // commit writes synchronously, so the reload that follows reads the new values.
            edit.commit();
            ((HomeFragment) start).reload();
            // The setting's name is the failure message.
            assertTrue((String) c[0], waitFor(() -> texts(start, R.id.title).equals(c[2])));
        }
        // a long press on a team, then a tap on another, swaps the two
        longPress(start, 1);
        // The last case hid "Remove ads", so row 0 is Agenda and rows 1 and 2 are teams 2001 and
        // 2002; a long press on the first followed by a tap on the second swaps them.
        tap(start, 2);
        assertTrue(waitFor(() -> texts(start, R.id.title).subList(1, 3).equals(List.of("2002", "2001"))));
        // The swap is also stored in the key order of the static favoriteTeams map.
        assertEquals(List.of("2002|0", "2001|0"), new ArrayList<>(TeamRegistry.favoriteTeams.keySet()));
    }

    @Test
    public void liveTabListsTheLiveMatchesByLeague() {
        MainActivity activity = started(MainActivity.class);
        // Live matches open as page 1 of the home pager.
        activity.showLiveMatches();
        BaseStickyListFragment live = shown(activity, 1);
        StickyListHeadersAdapter adapter = live.listView.getAdapter();
        assertTrue(server.requests("/footapi/fixtures/feed_livenow.json").size() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            Fixture f = (Fixture) adapter.getItem(i);
            // Each row is live or at half time, and its leagueHash equals leagueKey.hashCode(),
            // the same relation the fixture() builder below keeps.
            assertTrue(MatchUtil.isLive(f) || MatchUtil.isHalfTime(f));
            assertEquals(f.leagueKey.hashCode(), f.leagueHash);
        }
        // The home-team column shows text in at least one row.
        assertTrue(texts(live, R.id.home).size() > 0);
    }

    @Test
    public void todayTabListsTodaysFixturesAndRefreshes() {
        MainActivity activity = started(MainActivity.class);
        activity.showTodayMatches();
        BaseStickyListFragment today = shown(activity, 2);
        // A dd/MM/yyyy pattern in the US locale matches both Fixture.date and the date query of
        // the today feed.
        String date = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(new java.util.Date());
        StickyListHeadersAdapter adapter = today.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(date, ((Fixture) adapter.getItem(i)).date);
        }
        // The count is taken before the refresh; the wait below requires a larger count and the
        // list shown again.
        int loads = server.requests("/footapi/fixtures/feed_matches_aggregated_short.json?lang=us&date=" + date).size();
        pager(activity).refresh();
        assertTrue(waitFor(() -> server.requests("/footapi/fixtures/feed_matches_aggregated_short.json").size() > loads
                && today.listView.getVisibility() == View.VISIBLE));
    }

    @Test
    @Config(shadows = WebAppSettingsAdsTest.PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void todayBellSubscribesAndUnsubscribesAMatch() {
        // With a push token marked as stored, the bell subscribes; LeagueTest shows the error
        // toast that appears when none is stored.
        FootballApplication.tokenStored = true;
        MainActivity activity = started(MainActivity.class);
        activity.showTodayMatches();
        BaseStickyListFragment today = shown(activity, 2);
        int row = -1;
        // The loop stops at the first fixture that is not finished, because finished matches have
        // their bell disabled.
        for (int i = 0; i < today.listView.getAdapter().getCount() && row == -1; i++) {
            if (!MatchUtil.isFinished((Fixture) today.listView.getAdapter().getItem(i))) row = i;
        }
        String id = ((Fixture) today.listView.getAdapter().getItem(row)).id;
        // The laid-out child at row is a WrapperView, which pairs a row with its optional sticky
        // header; getItem returns the row view itself.
        View item = ((WrapperView) today.listView.getWrappedList().getChildAt(row)).getItem();
        ImageView icon = item.findViewById(R.id.notifyicon);
        item.findViewById(R.id.notify).performClick();
        // The icon's tag gives the subscription state, "active" or "inactive", which the test
        // polls.
        assertTrue(waitFor(() -> "active".equals(icon.getTag())));
        // The first subscribe request recorded by the stub server carries the match id.
        assertTrue(server.requests("/footapi/registration/subscribematch").get(0).contains(id));
        assertTrue(MatchRegistry.isMatchRegistered(activity, id));
        item.findViewById(R.id.notify).performClick();
        assertTrue(waitFor(() -> "inactive".equals(icon.getTag())));
        assertTrue(server.requests("/footapi/registration/unsubscribematch").get(0).contains(id));
        assertFalse(MatchRegistry.isMatchRegistered(activity, id));
    }

    @Test
    public void aTapOnAMatchAsksForItsMatchInfo() {
        RecordingActivity activity = started(RecordingActivity.class);
        activity.showTodayMatches();
        BaseStickyListFragment today = shown(activity, 2);
        // The first laid-out child is tapped; RecordingActivity records its fixture id instead of
        // opening the match.
        today.listView.getWrappedList().performItemClick(today.listView.getWrappedList().getChildAt(0), 0, 0);
        assertEquals(((Fixture) today.listView.getAdapter().getItem(0)).id, activity.matchId);
    }

    @Test
    public void theLiveAndTodayLinksOpenTheirTabs() {
        useHost(server.url());
        for (String tab : new String[] {"live", "today"}) {
            // Only the link's path is used to route it, "/live" to page 1 and "/today" to page 2;
            // the host is not the stub server.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example/" + tab));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            shown(activity, tab.equals("live") ? 1 : 2);
        }
    }

    @Test
    public void offlineTheIndicatorShowsAndTheRetryReloads() {
        MainActivity activity = started(MainActivity.class);
        activity.showTodayMatches();
        BaseStickyListFragment today = shown(activity, 2);
        // The active network and its info are kept so that they can be put back once the test has
        // gone offline.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkInfo info = cm.getActiveNetworkInfo();
        // First only the current network is restored and broadcast, and the looper drained, so
        // that clearing every network afterwards gives a change from connected to disconnected.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(network, info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).clearAllNetworks();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> activity.findViewById(R.id.offlineIndicator).getVisibility() == View.VISIBLE));
        // A refresh while offline shows the nointernet view inside the page.
        pager(activity).refresh();
        View retry = today.getView().findViewById(R.id.nointernet);
        assertTrue(waitFor(() -> retry.getVisibility() == View.VISIBLE));
        // The count is taken before the retry, so the wait below sees a new fetch.
        int loads = server.requests("/footapi/fixtures/feed_matches_aggregated_short.json").size();
        // Putting the network back and broadcasting hides the offline indicator before the retry.
        shadowOf(cm).addNetwork(network, info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> activity.findViewById(R.id.offlineIndicator).getVisibility() == View.GONE));
        retry.performClick();
        assertTrue(waitFor(() -> server.requests("/footapi/fixtures/feed_matches_aggregated_short.json").size() > loads
                && today.listView.getVisibility() == View.VISIBLE && today.listView.getAdapter().getCount() > 0));
    }

    @Test
    public void theNoticeShowsOnceWhenTheConfigAsksForIt() throws Exception {
        Path data = Files.createTempDirectory("data");
        // Files.walk visits a directory before its contents, so each folder is created before its
        // files are copied into the temporary copy.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, data.resolve(Paths.get("stubs/data").relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        JsonObject config = JsonParser.parseString(Files.readString(data.resolve("config.json"))).getAsJsonObject();
        // The copied config asks for a notice with id 4 that shows only once, with its page on the
        // main stub server.
        config.addProperty("showStartPopupNotice", 1);
        config.addProperty("startPopupNoticeShowOnlyOnce", 1);
        config.addProperty("startPopupNoticeId", 4);
        config.addProperty("startPopupNoticeLink", server.url() + "/notice.html");
        Files.writeString(data.resolve("config.json"), config.toString());
        // A second server on port 0 takes a free port and serves the edited data; the finally
        // block always stops it.
        DataServer asking = DataServer.start(0, data.toFile());
        try {
            useHost(asking.url());
            MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("notice") instanceof NoticeDialogFragment));
            WebView web = first.getSupportFragmentManager().findFragmentByTag("notice").getView().findViewById(R.id.webview);
            // The app appends lang and v query parameters to the configured link.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/notice.html?lang=us&v="));
            // Showing the notice stores its id as used.
            assertEquals(4, prefs().getInt("startPopupNoticeUsedId", 0));
            // A second launch shares the same preferences; with used id 4 equal to the configured
            // id and show-once set, no notice fragment is added.
            MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(waitFor(() -> pager(second) != null));
            assertEquals(null, second.getSupportFragmentManager().findFragmentByTag("notice"));
        } finally {
            asking.stop();
        }
    }

    static Fixture fixture(String league, String country, boolean favouriteTeam) {
        Fixture f = new Fixture();
        f.leagueKey = league;
        // leagueHash mirrors leagueKey.hashCode(), as feed fixtures do, because the adapter groups
        // rows by it.
        f.leagueHash = league.hashCode();
        f.fileGroup = country;
        f.favorite = favouriteTeam;
        return f;
    }

    @Test
    public void fixturesAreGroupedBySectionsWhereTheLeagueChanges() {
        // The leagues run a, a, b, a, so the league changes twice and there are three sections.
        ArrayList<Fixture> rows = new ArrayList<>(List.of(fixture("a", "England", false), fixture("a", "England", true),
                fixture("b", "south-korea", false), fixture("a", "England", true)));
        FixtureCountryAdapter adapter = new FixtureCountryAdapter(ApplicationProvider.getApplicationContext(), rows);
        // A section starts wherever the league changes, even when a country returns; the country
        // "south-korea" is shown as "South Korea".
        assertEquals(List.of("England", "South Korea", "England"), List.of(adapter.getSections()));
        // Section indexes are clamped: -2 gives the first start, 0; 1 gives 2; 2 gives 3; 9 is
        // past the end and gives the last start, 3.
        assertEquals(List.of(0, 2, 3, 3), List.of(adapter.getPositionForSection(-2), adapter.getPositionForSection(1), adapter.getPositionForSection(2), adapter.getPositionForSection(9)));
        // Position 1 is in section 0 and position 2 in section 1; position 7 is past the end and
        // falls in the last section, 2.
        assertEquals(List.of(0, 1, 2), List.of(adapter.getSectionForPosition(1), adapter.getSectionForPosition(2), adapter.getSectionForPosition(7)));
        // a favourite-team row that ends its group gets its own header
        assertEquals("a".hashCode(), adapter.getHeaderId(0));
        // Rows 1 and 3 are both favourite rows of league a, and both get "a".hashCode() + 1 even
        // though they sit in different sections.
        assertEquals("a".hashCode() + 1, adapter.getHeaderId(1));
        assertEquals("a".hashCode() + 1, adapter.getHeaderId(3));
    }

    @Test
    public void todaysFixturesPutFavouriteTeamsThenFavouriteLeaguesFirst() {
        MainActivity activity = started(MainActivity.class);
        activity.showTodayMatches();
        BaseStickyListFragment today = shown(activity, 2);
        List<String> countries = new ArrayList<>();
        String teamId = null;
        for (int i = 0; i < today.listView.getAdapter().getCount(); i++) {
            Fixture f = (Fixture) today.listView.getAdapter().getItem(i);
            if (!countries.contains(f.countryName)) countries.add(f.countryName);
            // teamId ends as the visitor of the last Spanish row, because each Spanish row
            // overwrites it.
            if (f.countryName.equals("Spain")) teamId = f.gsVisitorTeamId;
        }
        // With no favourites, countries come in the order England, Germany, Spain.
        assertEquals(List.of("England", "Germany", "Spain"), countries);
        java.util.LinkedHashMap<String, String> teams = new java.util.LinkedHashMap<>();
        // This key ends in "|1", unlike the "|0" keys that favouriteTeams builds.
        teams.put(teamId + "|1", "us|" + teamId + "|1");
        TeamRegistry.saveFavorites(activity, teams, () -> { });
        java.util.LinkedHashMap<String, String> leagues = new java.util.LinkedHashMap<>();
        leagues.put("GermanyBundesliga", "Bundesliga|Germany");
        MatchRegistry.storeFavorites(activity, leagues, () -> { });
        // Showing the tab again reloads it with the new favourites.
        activity.showTodayMatches();
        BaseStickyListFragment sorted = shown(activity, 2);
        // The wait covers the reload; the first row must then be a favourite-team fixture.
        assertTrue(waitFor(() -> ((Fixture) sorted.listView.getAdapter().getItem(0)).favorite));
        Fixture first = (Fixture) sorted.listView.getAdapter().getItem(0);
        assertEquals(teamId, first.favoriteTeamName);
        int next = 1;
        while (((Fixture) sorted.listView.getAdapter().getItem(next)).favorite) next++;
        // The favourite-team block is skipped, and the next row must belong to the favourite
        // league.
        assertEquals("GermanyBundesliga", ((Fixture) sorted.listView.getAdapter().getItem(next)).leagueKey);
        assertEquals("England", ((Fixture) sorted.listView.getAdapter().getItem(sorted.listView.getAdapter().getCount() - 1)).countryName);
    }

    @Test
    public void savedFavouriteLeaguesAreMendedAgainstTheFeedOrGetTheDefaults() throws Exception {
        // The feed's league keys here put the league before the country, as in
        // PremierLeagueEngland.
        JSONArray groups = new JSONArray("[{country:'England',leagues:[{key:'PremierLeagueEngland',leagueName:'Premier League'},"
                + "{key:'ChampionshipEngland',leagueName:'Championship'},{key:'LeagueOneEngland',leagueName:'League One'}]},"
                + "{country:'Spain',leagues:[{key:'SpainLaLiga',leagueName:'La Liga'}]}]");
        java.util.LinkedHashMap<String, String> saved = new java.util.LinkedHashMap<>();
        saved.put("SpainLaLiga", "old");
        saved.put("Premier League|England", "Premier League|England");
        saved.put("Gone", "Gone|Nowhere");
        HomeFragment home = new HomeFragment();
        // SpainLaLiga is found by key and gets the feed's "La Liga|Spain" value; the
        // "name|country" key is matched to PremierLeagueEngland and keeps its value; "Gone" is
        // dropped; the saved order is kept.
        java.util.LinkedHashMap fixed = home.fixFavoriteLeagues(saved, groups);
        assertEquals(List.of("SpainLaLiga", "PremierLeagueEngland"), new ArrayList<>(fixed.keySet()));
        assertEquals("Premier League|England", fixed.get("PremierLeagueEngland"));
        assertEquals("La Liga|Spain", fixed.get("SpainLaLiga"));
        JSONObject leagueList = new JSONObject().put("default", new JSONArray().put(groups.get(1)));
        // With no favourites, the default groups in leagueList give Spain's one league.
        java.util.LinkedHashMap defaults = home.addDefaultFavorites(new java.util.LinkedHashMap(), groups, leagueList);
        assertEquals(List.of("SpainLaLiga"), new ArrayList<>(defaults.keySet()));
        Locale device = Locale.getDefault();
        // Under the UK locale, with the England group renamed United_Kingdom, that group's leagues
        // are added after the defaults; the device locale is restored right after the call so
        // later code runs under it.
        Locale.setDefault(Locale.UK);
        groups.getJSONObject(0).put("country", "United_Kingdom");
        defaults = home.addDefaultFavorites(new java.util.LinkedHashMap(), groups, leagueList);
        Locale.setDefault(device);
        assertEquals(List.of("SpainLaLiga", "ChampionshipEngland", "PremierLeagueEngland"), new ArrayList<>(defaults.keySet()));
        // When favourites exist, the map comes back unchanged.
        assertEquals(fixed, home.addDefaultFavorites(fixed, groups, leagueList));
    }
}
