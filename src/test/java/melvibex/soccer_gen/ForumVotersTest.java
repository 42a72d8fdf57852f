package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.forum.ChatViewPagerFragment;
import app.forum.ForumIndexFragment;
import app.forum.ForumViewPagerFragment;

import com.melvibex.combined.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The forum index and the top voters, opened from the launcher against the data stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumVotersTest extends AppTestBase {

    @Test
    public void forumIndexListsRoomsAndARoomOpensItsChat() {
        MainActivity activity = launch().get();
        activity.showForumIndex(false);
        assertTrue(waitFor(() -> startScreen(activity) instanceof ForumViewPagerFragment
                && ((ForumViewPagerFragment) startScreen(activity)).getPagerAdapter().getFragment(0) instanceof ForumIndexFragment
                && ((ForumViewPagerFragment) startScreen(activity)).getPagerAdapter().getFragment(0).getView() != null
                && LeagueTest.list(((ForumViewPagerFragment) startScreen(activity)).getPagerAdapter().getFragment(0)).getAdapter() != null));
        StickyListHeadersListView list = LeagueTest.list(((ForumViewPagerFragment) startScreen(activity)).getPagerAdapter().getFragment(0));
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(waitFor(() -> LeagueTest.shownText(list).contains("Leagues|") && LeagueTest.shownText(list).contains("Premier League|TopTipper|")));

        ListView rows = list.getWrappedList();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> startScreen(activity) instanceof ChatViewPagerFragment));
        Fragment room = startScreen(activity);
        assertEquals("EnglandPremierLeague", room.getArguments().getString("matchid"));
        assertEquals("Leagues - Premier League", room.getArguments().getString("title"));
    }
}
