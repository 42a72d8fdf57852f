package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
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
import app.match2.MatchLineupsFragment;
import app.match2.StaticMatchFragment;

import callbacks.MatchFragmentListener;

import com.github.mikephil.charting.charts.BarChart;
import com.melvibex.combined.activity.MainActivity;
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
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MatchScreenTest extends AppTestBase {

    /**
     * Shows a served match's tab in the launcher as the match screen does: the tab fragment in the
     * fragment target, then told about the match. (The screen itself, MatchInfoFragment, builds
     * only with the chat tab's fragment.)
     */
    static <T extends Fragment> T showTab(MainActivity activity, T tab, String id) throws Exception {
        Bundle args = new Bundle();
        args.putString("matchid", id);
        tab.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(melvibex.soccer_gen.R.id.fragmenttarget, tab).commitNow();
        MatchInfo match = new MatchInfo();
        match.parseJson(served(id));
        ((MatchFragmentListener) tab).onMatchLoaded(match);
        // the tab posts its sections one after another
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(waitFor(() -> tab.getView().findViewById(R.id.scroller_baba).getVisibility() == View.VISIBLE));
        return tab;
    }

    static View openMatch(String id) throws Exception {
        MainActivity activity = launch().get();
        assertTrue(waitFor(() -> prefs().contains("auto_refresh_match")));
        return showTab(activity, new StaticMatchFragment(), id).getView();
    }

    static JSONObject served(String id) throws Exception {
        return new JSONObject(new String(new URL(server.url() + "/footapi/matches/" + id + ".json").openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aMatchShowsEventsStatisticsFormStandingsAndOdds() throws Exception {
        View info = openMatch("5001");
        assertEquals(4, ((ViewGroup) info.findViewById(R.id.match_events_container)).getChildCount());
        assertEquals(View.VISIBLE, info.findViewById(R.id.stats_container).getVisibility());
        assertEquals(MatchShapeItem.MatchResult.WIN, ((MatchShapeItem) info.findViewById(R.id.shape_home2)).result);
        assertEquals("Northbridge United", text(info, R.id.name_local));
        assertEquals("2.50", text(info, R.id.odd_home_value));
        assertEquals("(Bet North)", text(info, R.id.odd_bookmaker));
    }

    @Test
    public void lineUpsShowBothTeamsSubstitutionsAndCoaches() throws Exception {
        View root = showTab(launch().get(), new MatchLineupsFragment(), "5001").getView();
        assertTrue(((ViewGroup) root.findViewById(R.id.match_lineups_container_1)).getChildCount() > 0);
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.match_substitutions_container)).getChildCount());
        assertEquals(View.GONE, root.findViewById(R.id.predictedLineupText).getVisibility());
        assertEquals("George Fletcher", text(root, R.id.coach_home));
    }

    @Test
    public void tickerOddsAndFormDialogsOpenWithTheirLists() throws Exception {
        View info = openMatch("5001");
        android.app.FragmentManager dialogs = ((Activity) info.getContext()).getFragmentManager();
        info.findViewById(R.id.commentplaceholder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentaryDialog ticker = (CommentaryDialog) dialogs.findFragmentByTag("DialogFragment");
        RecyclerView tickerList = ticker.getView().findViewById(melvibex.soccer_gen.R.id.recyclerlist);
        assertTrue(waitFor(() -> tickerList.getAdapter() != null && tickerList.getAdapter().getItemCount() == 8));
        ticker.dismiss();

        info.findViewById(R.id.odd_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoteDialog odds = (VoteDialog) dialogs.findFragmentByTag("DialogOddFragment");
        ListAdapter bookmakers = ((StickyListHeadersListView) odds.getView().findViewById(melvibex.soccer_gen.R.id.list)).getAdapter();
        assertEquals(2, bookmakers.getCount());
        odds.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        info.findViewById(R.id.shape_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FormDialog form = (FormDialog) dialogs.findFragmentByTag("DialogFragment");
        RecyclerView formList = form.getView().findViewById(melvibex.soccer_gen.R.id.recyclerlist);
        JSONObject json = served("5001");
        assertEquals(2 + json.getJSONArray("localteamshapefixtures").length() + json.getJSONArray("visitorteamshapefixtures").length(),
                formList.getAdapter().getItemCount());
    }

    @Test
    public void oddsFollowTheBookmakerFormatPreference() throws Exception {
        prefs().edit().putString("bookmaker_format_preference", "fractional").commit();
        View info = openMatch("5001");
        assertEquals("3/2", text(info, R.id.odd_home_value));
        prefs().edit().putString("bookmaker_format_preference", "moneyline").commit();
        info.findViewById(R.id.odd_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoteDialog odds = (VoteDialog) ((Activity) info.getContext()).getFragmentManager().findFragmentByTag("DialogOddFragment");
        View row = ((StickyListHeadersListView) odds.getView().findViewById(melvibex.soccer_gen.R.id.list)).getAdapter().getView(1, null, null);
        assertEquals("+140.0", text(row, R.id.home));
    }

    @Test
    public void aVoteIsPostedCountedShownAndNotTakenTwice() throws Exception {
        View voter = openMatch("5004").findViewById(R.id.voter);
        assertTrue(waitFor(() -> voter.findViewById(R.id.button_container).getVisibility() == View.VISIBLE));
        voter.findViewById(R.id.vote_home_button).performClick();
        assertTrue(waitFor(() -> !server.requests("/vote.php").isEmpty()));
        BarChart chart = voter.findViewById(R.id.chart);
        assertEquals(1f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(View.GONE, voter.findViewById(R.id.button_container).getVisibility());

        View again = openMatch("5004");
        View voterAgain = again.findViewById(R.id.voter);
        assertTrue(waitFor(() -> voterAgain.getVisibility() == View.VISIBLE && text(voterAgain, R.id.vote_home_click).startsWith("1 ")));
        assertEquals(View.GONE, voterAgain.findViewById(R.id.button_container).getVisibility());
        assertEquals(again.getContext().getString(melvibex.soccer_gen.R.string.already_voted), text(again, R.id.vote_title));
    }

    @Test
    public void aFinishedMatchShowsTheVotesWithoutButtons() throws Exception {
        View voter = openMatch("5001").findViewById(R.id.voter);
        assertTrue(waitFor(() -> voter.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, voter.findViewById(R.id.button_container).getVisibility());
        assertFalse(voter.findViewById(R.id.vote_home_button).isEnabled());
    }

    @Test
    public void fractionsAndMoneylineFromDecimalOdds() {
        assertEquals("3/2", Fraction.fromDecimal(2.5f));
        assertEquals("1/2", Fraction.fromDecimal(1.5f));
        assertEquals("2/1", Fraction.fromDecimal(3.0f));
        assertEquals("+150.0", Fraction.toAmerican(2.5f));
        assertEquals("-200.0", Fraction.toAmerican(1.5f));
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
        JSONObject json = served("5001");
        JSONObject subs = json.getJSONObject("commentaries").getJSONObject("substitutions");
        subs.put("visitorteam", new JSONArray("[{on:'A',off:'B',on_id:'1',off_id:'2',minute:'9'}]"));
        // two results unlike the served form's last two, so only the short form can have set them
        String form = json.getString("visitorteamshape");
        json.put("visitorteamshape", (form.charAt(3) == 'W' ? "L" : "W") + (form.charAt(4) == 'W' ? "L" : "W"));
        MatchInfo match = new MatchInfo();
        match.parseJson(json);

        View info = openMatch("5001");
        StaticMatchFragment tab = (StaticMatchFragment) ((MainActivity) info.getContext()).getSupportFragmentManager()
                .findFragmentById(melvibex.soccer_gen.R.id.fragmenttarget);
        tab.onMatchLoaded(match);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String shortForm = json.getString("visitorteamshape");
        assertEquals(shortForm.charAt(0) == 'W' ? MatchShapeItem.MatchResult.WIN : MatchShapeItem.MatchResult.LOSE,
                ((MatchShapeItem) info.findViewById(R.id.shape_away4)).result);
        assertEquals(shortForm.charAt(1) == 'W' ? MatchShapeItem.MatchResult.WIN : MatchShapeItem.MatchResult.LOSE,
                ((MatchShapeItem) info.findViewById(R.id.shape_away5)).result);

        MatchLineupsFragment lineups = showTab((MainActivity) info.getContext(), new MatchLineupsFragment(), "5001");
        lineups.onMatchLoaded(match);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = lineups.getView().findViewById(R.id.match_substitutions_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("9'", text(rows.getChildAt(0), R.id.minute).trim());
    }
}
