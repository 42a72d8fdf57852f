/*
 * Launches MainActivity, opens the forum index or the top-voters ranking through the activity's
 * show methods, and checks what the lists show from the data server's files. The list and text
 * helpers come from LeagueTest. Rows are tapped on the wrapped ListView inside the sticky-header
 * list, and the votes and login dialogs are found by their tags. The last test builds the separate
 * bravovik MainActivity directly instead of the launcher.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import app.forum.ChatViewPagerFragment;
import app.forum.ForumIndexFragment;
import app.forum.ForumViewPagerFragment;
import app.vote.BravoVikLoginDialog;
import app.vote.UserVotesDialogFragment;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.melvibex.combined.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import voting.ui.BravoVikFragment;
import voting.ui.ViewPagerRankingFragment;

/** The forum index and the top voters, opened from the launcher against the data stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumVotersTest extends AppTestBase {

    @Test
    public void forumIndexListsRoomsAndARoomOpensItsChat() {
        MainActivity activity = launch().get();
        activity.showForumIndex(false);
        // The index counts as loaded only once page 0 is a ForumIndexFragment with a view and a
        // list adapter set.
        assertTrue(waitFor(() -> startScreen(activity) instanceof ForumViewPagerFragment
                && ((ForumViewPagerFragment) startScreen(activity)).getPagerAdapter().getFragment(0) instanceof ForumIndexFragment
                && ((ForumViewPagerFragment) startScreen(activity)).getPagerAdapter().getFragment(0).getView() != null
                && LeagueTest.list(((ForumViewPagerFragment) startScreen(activity)).getPagerAdapter().getFragment(0)).getAdapter() != null));
        StickyListHeadersListView list = LeagueTest.list(((ForumViewPagerFragment) startScreen(activity)).getPagerAdapter().getFragment(0));
        // The index data gives four adapter rows.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(waitFor(() -> LeagueTest.shownText(list).contains("Leagues|") && LeagueTest.shownText(list).contains("Premier League|TopTipper|")));

        ListView rows = list.getWrappedList();
        // The first row opens a ChatViewPagerFragment whose arguments carry the room id and a
        // "section - room" title.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> startScreen(activity) instanceof ChatViewPagerFragment));
        Fragment room = startScreen(activity);
        assertEquals("EnglandPremierLeague", room.getArguments().getString("matchid"));
        assertEquals("Leagues - Premier League", room.getArguments().getString("title"));
    }

    @Test
    public void topVotersShowBothPeriodsAndAUsersVotesOpen() {
        MainActivity activity = launch().get();
        activity.showBravoVik(false);
        assertTrue(waitFor(() -> startScreen(activity) instanceof ViewPagerRankingFragment
                && shown((ViewPagerRankingFragment) startScreen(activity), 0) && shown((ViewPagerRankingFragment) startScreen(activity), 1)));
        ViewPagerRankingFragment ranking = (ViewPagerRankingFragment) startScreen(activity);
        // Tab 0 holds the all-time ranking and tab 1 the last-month ranking, and the last-month
        // file has been fetched from the server.
        assertEquals("all_time", ranking.getPagerAdapter().getFragment(0).getArguments().getString("period"));
        assertEquals("last_month", ranking.getPagerAdapter().getFragment(1).getArguments().getString("period"));
        assertTrue(server.requests("/footapi/bravoVikLastMonth.json").size() > 0);
        StickyListHeadersListView list = LeagueTest.list(ranking.getPagerAdapter().getFragment(0));
        assertTrue(LeagueTest.shownText(list).contains("TopTipper|"));

        ListView rows = list.getWrappedList();
        // Tapping a voter opens UserVotesDialogFragment in the page's child manager, titled with
        // the voter's name and listing more than one vote.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        BravoVikFragment page = (BravoVikFragment) ranking.getPagerAdapter().getFragment(0);
        assertTrue(waitFor(() -> page.getChildFragmentManager().findFragmentByTag("DialogVoteFragment") instanceof UserVotesDialogFragment
                && page.getChildFragmentManager().findFragmentByTag("DialogVoteFragment").getView() != null
                && LeagueTest.list(page.getChildFragmentManager().findFragmentByTag("DialogVoteFragment")).getAdapter() != null));
        Fragment votes = page.getChildFragmentManager().findFragmentByTag("DialogVoteFragment");
        assertEquals("TopTipper", ((android.widget.TextView) votes.getView().findViewById(R.id.title_dialog)).getText().toString());
        assertTrue(LeagueTest.list(votes).getAdapter().getCount() > 1);
    }

    @Test
    public void topVotersMenuSignsInThroughTheStandInAndShowsTheUser() {
        SocialPerson person = new SocialPerson();
        person.id = "ann";
        person.name = "Ann";
        // The account exists before launch, yet the menu still offers login until the icon is
        // tapped and Twitter is chosen.
        SocialNetwork.setLocalAccount(1, person, new AccessToken("tok", "sec"));
        MainActivity activity = launch().get();
        activity.showBravoVik(false);
        assertTrue(waitFor(() -> startScreen(activity) instanceof ViewPagerRankingFragment && startScreen(activity).getView() != null));
        Menu menu = menu(activity);
        assertEquals(activity.getString(R.string.login), menu.findItem(R.id.username).getTitle().toString());

        // Calling onMenuItemSelected with the options-panel feature acts as a tap on the icon
        // item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.icon));
        assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("DialogVoteInfoFragment") instanceof BravoVikLoginDialog
                && activity.getFragmentManager().findFragmentByTag("DialogVoteInfoFragment").getView() != null));
        activity.getFragmentManager().findFragmentByTag("DialogVoteInfoFragment").getView().findViewById(R.id.chat_login_twitter).performClick();
        assertTrue(waitFor(() -> "Ann".equals(menu(activity).findItem(R.id.username).getTitle().toString())));
        // The account is static, so it is cleared before the next test.
        SocialNetwork.setLocalAccount(1, null, null);
    }

    /**
     * A fresh MenuBuilder is filled on every call, so each read shows what onCreateOptionsMenu
     * produces at that moment.
     */
    static Menu menu(MainActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void instantTopVotersActivityOpensTheTopVoters() {
        // This test skips launch, so the hosts are set directly; the bravovik activity puts its
        // ranking under the tag "top_voters_fragment".
        useHost(server.url());
        com.melvibex.bravovik.activity.MainActivity activity = org.robolectric.Robolectric.buildActivity(com.melvibex.bravovik.activity.MainActivity.class).setup().get();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("top_voters_fragment") instanceof ViewPagerRankingFragment
                && shown((ViewPagerRankingFragment) activity.getSupportFragmentManager().findFragmentByTag("top_voters_fragment"), 0)));
        ViewPagerRankingFragment ranking = (ViewPagerRankingFragment) activity.getSupportFragmentManager().findFragmentByTag("top_voters_fragment");
        assertTrue(LeagueTest.shownText(LeagueTest.list(ranking.getPagerAdapter().getFragment(0))).contains("TopTipper|"));
    }

    /**
     * True only when the tab's page exists, has a view, and its list has at least one row.
     */
    private static boolean shown(ViewPagerRankingFragment ranking, int tab) {
        Fragment page = ranking.getPagerAdapter().getFragment(tab);
        return page != null && page.getView() != null && LeagueTest.list(page).getAdapter() != null && LeagueTest.list(page).getAdapter().getCount() > 0;
    }
}
