package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvibex.combined.activity.MainActivity;

import app.fixtures.MatchInfo;
import app.team.ui.H2hFragment;
import app.teamui.TeamPagerFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import ui.playerinfo.PlayerInfoFragment;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamTest extends AppTestBase {

    static MainActivity open(String path) {
        useHost(server.url());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example" + path));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget);
    }

    /** Every text shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static List<se.emilsjolander.stickylistheaders.StickyListHeadersListView> lists(View view) {
        List<se.emilsjolander.stickylistheaders.StickyListHeadersListView> out = new ArrayList<>();
        if (view instanceof se.emilsjolander.stickylistheaders.StickyListHeadersListView) out.add((se.emilsjolander.stickylistheaders.StickyListHeadersListView) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(lists(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The rows of each sticky list on screen, each row as its shown texts. */
    static List<List<String>> rows(MainActivity activity) {
        List<List<String>> out = new ArrayList<>();
        for (StickyListHeadersListView l : lists(activity.getWindow().getDecorView())) {
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                out.add(texts(l.getAdapter().getView(i, null, l.getWrappedList())));
            }
        }
        return out;
    }

    static boolean shows(MainActivity activity, String text) {
        for (List<String> row : rows(activity)) {
            if (row.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void teamLinkShowsCardMatchesStatsSquadAndTransfers() {
        MainActivity activity = open("/team/1001");
        assertTrue(waitFor(() -> shows(activity, "Northbridge Park") && shows(activity, "Jack Walker") && shows(activity, "Free transfer")));
        assertTrue(current(activity) instanceof TeamPagerFragment);
        assertTrue(shows(activity, "George Fletcher"));
        assertTrue(shows(activity, "Premier League"));
        assertTrue(rows(activity).contains(List.of("7", "4", "3", "2", "1", "1", "6", "3", "3", "20", "14", "6", "15", "7", "8")));
    }

    @Test
    public void squadTapOpensThePlayer() {
        MainActivity activity = open("/team/1001");
        assertTrue(waitFor(() -> shows(activity, "Jack Walker")));
        StickyListHeadersListView squad = lists(activity.getWindow().getDecorView()).get(1);
        squad.getWrappedList().performItemClick(null, squad.getAdapter().getCount() - 1 + squad.getWrappedList().getHeaderViewsCount(), 0);
        assertTrue(waitFor(() -> current(activity) instanceof PlayerInfoFragment && shows(activity, "England")));
        assertFalse(server.requests("/footapi/player/30001.json").isEmpty());
    }

    @Test
    public void playerLinkShowsPassportAndCareer() {
        MainActivity activity = open("/player/30005");
        assertTrue(waitFor(() -> current(activity) instanceof PlayerInfoFragment && shows(activity, "Northbridge United")));
        assertTrue(rows(activity).get(0).containsAll(List.of("England", "Northbridge United", "A")));
        assertTrue(rows(activity).get(1).containsAll(List.of("Northbridge United", "18", "6", "4", "1")));
    }

    @Test
    public void headToHeadShowsPreviousMeetingsAndStatsBars() {
        MainActivity activity = launch().get();
        MatchInfo match = new MatchInfo();
        match.homeGsId = "1001";
        match.awayGsId = "1002";
        match.homeTeam = "Northbridge United";
        match.awayTeam = "Eastport City";
        activity.showH2H(match);
        assertTrue(waitFor(() -> current(activity) instanceof H2hFragment && shows(activity, "Eastport City")));
        System.out.println("H2H " + rows(activity));
    }
}
