/*
 * Checks the shared helpers the screens rest on. MatchUtil turns a fixture's status and score into
 * text. TeamRegistry and MatchRegistry store favourites and reload them newest first. The
 * subscription calls refuse to run without Play Services. JsonLoader queues offline loads until
 * the retry view is tapped. The indexable pager indexes only the tab being shown. The UI tests
 * launch MainActivity through AppTestBase and then swap their own fragment into the fragment
 * target with commitNow, so its view exists at once. Registry maps and the loader queue are
 * static, so each test clears them before it relies on them.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import app.adapters.BaseViewPagerAdapter;
import app.fixtures.Fixture;
import app.football.fragments.BaseStickyListFragment;
import app.football.fragments.IndexableStickyListFragment;
import app.football.fragments.IndexableViewPagerFragment;
import app.loader.JsonLoader;
import app.loader.PendingRequest;
import app.util.MatchRegistry;
import app.util.MatchUtil;
import app.util.TeamRegistry;

import appindex.IndexAction;
import appindex.IndexingClient;

import callbacks.ArrayLoadListener;
import callbacks.LoadError;

import com.melvibex.combined.activity.MainActivity;

import indexing.AppIndexAction;
import indexing.AppIndexObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the shared base that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest extends AppTestBase {

    /**
     * Sets only status and scoreTime; every other Fixture field keeps its default, and the
     * status-text cases below depend on that.
     */
    private static Fixture fixture(String status, String score) {
        Fixture f = new Fixture();
        f.status = status;
        f.scoreTime = score;
        return f;
    }

    @Test
    public void matchUtilGivesScoreAndStatusText() {
        Context ctx = ApplicationProvider.getApplicationContext();
        Fixture f = fixture("FT", "2 - 1");
        assertEquals("2", MatchUtil.homeScore(f));
        assertEquals("1", MatchUtil.awayScore(f));
        assertEquals("FT", MatchUtil.getStatusText(f, ctx));
        assertTrue(MatchUtil.isFinished(f));
        // A score that cannot be read, such as "?-?", gives "0" as the home score.
        assertEquals("0", MatchUtil.homeScore(fixture("x", "?-?")));

        // A numeric status is read as the minute played, so "67" becomes "67'" and the fixture
        // counts as live.
        assertEquals("67'", MatchUtil.getStatusText(fixture("67", "1-0"), ctx));
        assertTrue(MatchUtil.isLive(fixture("67", "1-0")));
        assertEquals("HT", MatchUtil.getStatusText(fixture("HT", "0-0"), ctx));
        assertEquals("Susp.", MatchUtil.getStatusText(fixture("Susp.", "0-0"), ctx));
        Fixture pen = fixture("Pen.", "1-1");
        // With status "Pen." and no penalty fields, the text is empty; once both penalty counts
        // are set it reads "pen 4 - 3".
        assertEquals("", MatchUtil.getStatusText(pen, ctx));
        pen.penaltyLocalTeam = "4";
        pen.penaltyVisitorTeam = "3";
        assertEquals("pen 4 - 3", MatchUtil.getStatusText(pen, ctx));
        // An empty status makes the text fall back to the fixture's date, formatted as weekday,
        // day and full month name.
        Fixture notStarted = fixture("", "?-?");
        notStarted.date = "15/12/2026";
        assertEquals("Tue 15 December", MatchUtil.getStatusText(notStarted, ctx));

        // For "3-2" with 2 the text becomes "(3-2)" with one colour span starting at index 3, the
        // second score; with 0 the score comes back unwrapped.
        SpannableStringBuilder span = MatchUtil.buildScoreSpanText("3-2", 2, 0xFFFF0000);
        assertEquals("(3-2)", span.toString());
        ForegroundColorSpan[] coloured = span.getSpans(0, span.length(), ForegroundColorSpan.class);
        assertEquals(1, coloured.length);
        assertEquals(3, span.getSpanStart(coloured[0]));
        assertEquals("1-1", MatchUtil.buildScoreSpanText("1-1", 0, 0xFFFF0000).toString());
    }

    @Test
    public void favouritesSurviveAReloadFromTheirFilesNewestFirst() {
        Context ctx = ApplicationProvider.getApplicationContext();
        TeamRegistry.clearStoredData(ctx);
        // Each toggle updates favoriteTeams asynchronously, so it is awaited before the next one
        // to keep the stored order deterministic.
        TeamRegistry.toggleFavorite(ctx, "gs", "Arsenal", 1);
        assertTrue(waitFor(() -> TeamRegistry.favoriteTeams != null && TeamRegistry.favoriteTeams.size() == 1));
        TeamRegistry.toggleFavorite(ctx, "gs", "Chelsea", 2);
        // Keys are "name|id", and the newest comes first: Chelsea, toggled second, leads.
        List<String> teamOrder = Arrays.asList("Chelsea|2", "Arsenal|1");
        assertTrue(waitFor(() -> TeamRegistry.favoriteTeams != null
                && new ArrayList<>(TeamRegistry.favoriteTeams.keySet()).equals(teamOrder)));

        // Clearing the in-memory map forces loadFavorites to read back from storage, which shows
        // the favourites outlived the map.
        TeamRegistry.favoriteTeams = null;
        final LinkedHashMap[] teams = new LinkedHashMap[1];
        TeamRegistry.loadFavorites(ctx, favorites -> teams[0] = favorites);
        assertTrue(waitFor(() -> teams[0] != null));
        assertEquals(teamOrder, new ArrayList<>(teams[0].keySet()));
        // The stored value joins the first toggle argument, the name and the id with "|": "gs",
        // "Chelsea", 2 gives "gs|Chelsea|2".
        assertEquals("gs|Chelsea|2", teams[0].get("Chelsea|2"));
        assertTrue(TeamRegistry.isFavorite("Arsenal", 1));

        MatchRegistry.clearAll(ctx);
        MatchRegistry.toggleFavorite(ctx, "premier-league", "Premier League|England");
        MatchRegistry.toggleFavorite(ctx, "la-liga", "La Liga|Spain");
        // Leagues follow the same rule: keys are league ids, newest first, and values are the
        // label passed to toggleFavorite.
        MatchRegistry.favoriteLeagues = null;
        final LinkedHashMap[] leagues = new LinkedHashMap[1];
        MatchRegistry.loadFavorites(ctx, favorites -> leagues[0] = favorites);
        assertTrue(waitFor(() -> leagues[0] != null));
        assertEquals(Arrays.asList("la-liga", "premier-league"), new ArrayList<>(leagues[0].keySet()));
        assertEquals("Premier League|England", leagues[0].get("premier-league"));
    }

    @Test
    public void subscriptionsNeedPlayServicesAndSendNothingWithoutThem() {
        MainActivity activity = launch().get();
        // The "no_of_calendar_days" preference appearing is taken as the sign that start-up has
        // finished.
        assertTrue(waitFor(() -> prefs().contains("no_of_calendar_days")));
        // Both register calls report false straight away, since Play Services are absent under
        // Robolectric.
        assertFalse(MatchRegistry.registerMatch(activity, "1001", (ok, code, body) -> { }));
        assertFalse(TeamRegistry.registerTeam(activity, "12", "gs", (ok, code, body) -> { }));
        // This condition never holds, so the full wait budget runs and any stray background send
        // has time to reach the server before the log is checked.
        waitFor(() -> false);
        assertFalse(MatchRegistry.isMatchRegistered(activity, "1001"));
        assertFalse(TeamRegistry.isRegistered(activity, "12", "gs"));
        assertTrue(server.requests("/footapi/registration/subscribe").isEmpty());
    }

    /** Records what JsonLoader hands an array listener. */
    private static class ArrayListener implements ArrayLoadListener {
        /**
         * Last array delivered through onLoaded; null until the load completes.
         */
        JSONArray loaded;
        /**
         * Set only on the listener whose load was refused while offline; stays null for loads that
         * merely joined the queue.
         */
        LoadError retry;

        public void onPreLoad() { }

        public void onLoaded(JSONArray array) {
            loaded = array;
        }

        public void loadError() { }

        public void setRetryAction(LoadError error) {
            retry = error;
        }
    }

    @Test
    public void offlineLoadsWaitInTheQueueAndReplayWhenTheRetryViewIsTapped() {
        MainActivity activity = launch().get();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget) != null));
        BaseStickyListFragment list = new BaseStickyListFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, list).commitNow();

        // Every network is saved with its info before they are cleared, so the connection can be
        // restored exactly before the retry tap.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Map<Network, NetworkInfo> networks = new HashMap<>();
        for (Network n : cm.getAllNetworks()) {
            networks.put(n, cm.getNetworkInfo(n));
        }
        shadowOf(cm).clearAllNetworks();
        // The PendingRequest queue is static, so anything left by an earlier test is emptied
        // first.
        JsonLoader.clearQueue();
        // The first listener forwards its retry action to the list fragment, which wires the
        // no-internet view to replay the queue.
        ArrayListener first = new ArrayListener() {
            @Override
            public void setRetryAction(LoadError error) {
                super.setRetryAction(error);
                list.setRetryAction(error);
            }
        };
        ArrayListener second = new ArrayListener();
        new JsonLoader().loadArray(server.url() + "/footapi/forum/index.json", first, activity, false);
        new JsonLoader().loadArray(server.url() + "/footapi/fixtures/feed_livenow.json", second, activity, false);
        // Both offline loads are queued, but only the first is handed a retry action, so one retry
        // tap has to serve the whole queue.
        assertEquals(2, PendingRequest.pending.size());
        assertNull(second.retry);
        View retryView = list.getView().findViewById(R.id.nointernet);
        assertEquals(View.VISIBLE, retryView.getVisibility());

        // Networks come back before the tap, so the replay finds a connection; the progress view
        // shows, both listeners get data, and the queue empties.
        networks.forEach(shadowOf(cm)::addNetwork);
        retryView.performClick();
        assertEquals(View.VISIBLE, list.getProgressView().getVisibility());
        assertTrue(waitFor(() -> first.loaded != null && second.loaded != null));
        assertTrue(PendingRequest.pending.isEmpty());
        assertFalse(server.requests("/footapi/forum/index.json").isEmpty());
    }

    /** A tab whose content has loaded: it has its deep link to index. */
    public static class IndexedTab extends IndexableStickyListFragment {
        /**
         * Kept in a field so the test can read link.action, which is filled in only when this tab
         * is indexed.
         */
        AppIndexAction link = new AppIndexAction();

        @Override
        public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            link.url = "https://127.0.0.1/tab";
            link.title = "tab";
            deepLinkAction = link;
            deepLinkData = new AppIndexObject();
        }
    }

    /**
     * Its adapter always builds two IndexedTab pages, titled "first" and "second".
     */
    public static class IndexedPager extends IndexableViewPagerFragment {
        @Override
        public BaseViewPagerAdapter createPagerAdapter() {
            BaseViewPagerAdapter adapter = new BaseViewPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return new IndexedTab();
                }
            };
            adapter.setTitles(new String[]{"first", "second"});
            return adapter;
        }
    }

    @Test
    public void pagerIndexesTheTabShownAndEndsTheTabLeft() {
        MainActivity activity = launch().get();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget) != null));
        IndexedPager pager = new IndexedPager();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, pager).commitNow();
        // Waiting for page 1 means both tabs exist, since the pager also builds the page next to
        // the current one.
        assertTrue(waitFor(() -> pager.getPagerAdapter().getFragment(1) != null));
        IndexedTab first = (IndexedTab) pager.getPagerAdapter().getFragment(0);
        IndexedTab second = (IndexedTab) pager.getPagerAdapter().getFragment(1);

        pager.getPager().setCurrentItem(1);
        // The result is ignored; the assertions that follow fail if indexing never happened.
        waitFor(() -> second.link.action != null);
        assertTrue(IndexingClient.getInstance(activity).getCurrentActions().contains(second.link.action));
        // Moving to tab 1 puts that tab's action among the client's current actions, while the
        // first tab still has none.
        assertNull(first.link.action);

        pager.getPager().setCurrentItem(0);
        waitFor(() -> first.link.action != null);
        List<IndexAction> current = IndexingClient.getInstance(activity).getCurrentActions();
        assertTrue(current.contains(first.link.action));
        // Moving back indexes the first tab and drops the second tab's action from the current
        // list.
        assertFalse(current.contains(second.link.action));
    }
}
