/*
 * Robolectric tests that open the agenda through /agenda/dd-MM-yyyy deep links against the shared
 * mock server. They check the day pager, the request dates, the date picker range and a match tap.
 * Helpers wait on the asynchronous loads: agenda waits for the agenda fragment's view, and page
 * waits for the current day's list to have rows. With the default seven days, today is the last
 * page at index 6, so yesterday is index 5.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import agenda.AgendaFragment;
import agenda.ViewPagerAgendaFragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest extends AppTestBase {

    /** The launcher, recording the match screens it is asked for. */
    public static class RecordingActivity extends LeagueTest.RecordingActivity {
        /**
         * Match ids passed to showMatchInfo, in call order.
         */
        final List<String> shown = new ArrayList<>();

        @Override
        public void showMatchInfo(String matchId, String activeTab, String leagueName, String leagueKey,
                                  String homeTeamName, String homeTeamID, String awayTeamName, String awayTeamId) {
            shown.add(matchId);
        }
    }

    /**
     * Formats the current time plus offset days. Locale.US keeps the digits ASCII whatever the
     * device locale, to match the dd-MM-yyyy links and the dd/MM/yyyy request dates.
     */
    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    static RecordingActivity open(String link) {
        // The data host must point at the mock server before the activity starts, because the
        // first load runs during setup.
        useHost(server.url());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example" + link));
        // setup drives the activity through create, start and resume, so the deep link is handled
        // before this returns.
        return Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
    }

    static ViewPagerAgendaFragment agenda(LeagueTest.RecordingActivity activity) {
        assertTrue(waitFor(() -> LeagueTest.screen(activity) instanceof ViewPagerAgendaFragment && LeagueTest.screen(activity).getView() != null));
        return (ViewPagerAgendaFragment) LeagueTest.screen(activity);
    }

    static ViewPager pager(Fragment agenda) {
        return agenda.getView().findViewById(R.id.pager);
    }

    /** The day page on screen, once its list has rows. */
    static AgendaFragment page(ViewPagerAgendaFragment agenda) {
        assertTrue(waitFor(() -> {
            AgendaFragment page = (AgendaFragment) agenda.getPagerAdapter().getFragment(pager(agenda).getCurrentItem());
            // Requiring at least one row makes the wait last until that day's data has arrived,
            // not only until an empty adapter is set.
            return page != null && page.getView() != null && LeagueTest.list(page).getAdapter() != null && LeagueTest.list(page).getAdapter().getCount() > 0;
        }));
        return (AgendaFragment) agenda.getPagerAdapter().getFragment(pager(agenda).getCurrentItem());
    }

    @Test
    public void agendaShowsTheMatchesOfEachDayAndAMatchOpensTheMatchScreen() {
        RecordingActivity activity = open("/agenda/" + day(-1, "dd-MM-yyyy"));
        ViewPagerAgendaFragment agenda = agenda(activity);
        assertEquals(7, pager(agenda).getAdapter().getCount());
        // The link to yesterday selects index 5, one before today's page at index 6.
        assertEquals(5, pager(agenda).getCurrentItem());
        StickyListHeadersListView list = LeagueTest.list(page(agenda));
        // The request date uses slashes, while the link used dashes.
        assertTrue(server.requests("/footapi/fixtures/feed_matches_aggregated.json").toString().contains("date=" + day(-1, "dd/MM/yyyy")));
        String shown = LeagueTest.shownText(list);
        assertTrue(shown, shown.contains("Premier League"));

        ListView rows = list.getWrappedList();
        int match = 0;
        while (!(list.getAdapter().getItem(match) instanceof app.fixtures.Fixture)) match++;
        rows.performItemClick(rows.getChildAt(match), match, 0);
        // Either the id recorded by this override or the first entry of the parent's shownMatches
        // is accepted.
        assertEquals(((app.fixtures.Fixture) list.getAdapter().getItem(match)).id, activity.shown.isEmpty() ? activity.shownMatches.get(0) : activity.shown.get(0));

        // Page 6 is today, whose title reads TODAY.
        pager(agenda).setCurrentItem(6);
        assertTrue(LeagueTest.shownText(LeagueTest.list(page(agenda))).length() > 0);
        assertTrue(LeagueTest.shownText(agenda.getView()).contains("TODAY"));
    }

    @Test
    public void datePickerJumpsToThePickedDay() {
        RecordingActivity activity = open("/agenda/" + day(0, "dd-MM-yyyy"));
        ViewPagerAgendaFragment agenda = agenda(activity);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ForumVotersTest.menu(activity).findItem(R.id.action_date));
        // The result is ignored; the call only gives the picker dialog time to be added.
        waitFor(() -> false);
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker spans the same seven pages, from six days ago to today.
        assertEquals(day(-6, "dd/MM/yyyy"), new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(picker.getMinDate().getTime()));
        assertEquals(day(0, "dd/MM/yyyy"), new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(picker.getMaxDate().getTime()));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -2);
        agenda.onDateSet(picker, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Two days ago is page 6 minus 2, which is page 4.
        assertEquals(4, pager(agenda).getCurrentItem());
        // A date outside the range leaves the current page unchanged.
        agenda.onDateSet(picker, 1999, 0, 1);
        assertEquals(4, pager(agenda).getCurrentItem());
    }

    @Test
    public void longerAgendasUseTheExtendedFeedFromTheFifteenthDay() {
        RecordingActivity activity = open("/agenda/" + day(0, "dd-MM-yyyy"));
        agenda(activity);
        // commit, not apply, so the new day count is written before showAgenda reads it.
        prefs().edit().putInt("no_of_calendar_days", 20).commit();
        activity.showAgenda(day(8, "dd-MM-yyyy"));
        assertTrue(waitFor(() -> LeagueTest.screen(activity).getView() != null && pager(LeagueTest.screen(activity)).getAdapter().getCount() == 20));
        ViewPagerAgendaFragment agenda = (ViewPagerAgendaFragment) LeagueTest.screen(activity);
        // Today stays at index 6 with 20 days, so today plus 8 is index 14, the fifteenth page.
        assertEquals(14, pager(agenda).getCurrentItem());
        // Page 14 loads from the long feed with its own date; page 13, today plus 7, never does.
        assertTrue(waitFor(() -> server.requests("/footapi/fixtures/feed_matches_aggregated_long.json").toString().contains("date=" + day(8, "dd/MM/yyyy"))));
        assertFalse(server.requests("/footapi/fixtures/feed_matches_aggregated_long.json").toString().contains("date=" + day(7, "dd/MM/yyyy")));
    }

    @Test
    public void instantAgendaActivityOpensTheLinkedDayOfTheServedDays() {
        useHost(server.url());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example/agenda/" + day(-1, "dd-MM-yyyy")));
        // A separate activity class that holds the agenda under the agenda_fragment tag.
        com.melvibex.agenda.activity.MainActivity activity = Robolectric.buildActivity(com.melvibex.agenda.activity.MainActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("agenda_fragment") instanceof ViewPagerAgendaFragment
                && activity.getSupportFragmentManager().findFragmentByTag("agenda_fragment").getView() != null));
        ViewPagerAgendaFragment agenda = (ViewPagerAgendaFragment) activity.getSupportFragmentManager().findFragmentByTag("agenda_fragment");
        assertEquals(7, pager(agenda).getAdapter().getCount()); // the config's calno
        assertEquals(5, pager(agenda).getCurrentItem());
        // Atletico Sierra comes from the mock server's match data for that day.
        assertTrue(LeagueTest.shownText(LeagueTest.list(page(agenda))).contains("Atletico Sierra"));
    }
}
