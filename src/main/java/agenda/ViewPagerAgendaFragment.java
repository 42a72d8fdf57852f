/*
 * Pages agenda days, one AgendaFragment per day, using parallel label and date arrays built by
 * setUpPages. The days start six days before today, and their count comes from a preference. The
 * pager opens on today, or on the day given in the "date" argument. In right-to-left locales the
 * days are reversed. A date picker limited to the listed range maps the chosen day back to a page
 * index. refresh reaches the current page and its two neighbours. The tabs are built once per
 * view: onDestroyView clears the flag so a new view rebuilds them.
 */
package agenda;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import callbacks.DatePickable;
import callbacks.Refreshable;
import app.football.fragments.IndexableViewPagerFragment;
import app.util.IntBox;

import com.google.android.material.tabs.TabLayout;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import melvibex.soccer_gen.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Pager with one agenda page per calendar day.
 */
public class ViewPagerAgendaFragment extends IndexableViewPagerFragment implements Refreshable, DatePickerDialog.OnDateSetListener, DatePickable {

    private String logTag = "ViewPagerAgendaFragment";
    /**
     * Shown tab titles; an index here matches the same index in dates.
     */
    private String[] dateLabels;
    /**
     * Days as dd/MM/yyyy strings, used as each page's argument and as lookup keys for picker
     * results.
     */
    private String[] dates;

    boolean tabsSetUp = false;
    /**
     * Never set back to true, so only the first setup after construction moves the pager; a
     * rebuilt view keeps its page.
     */
    boolean initialPositionPending = true;

    /**
     * Bounds for the date picker, matching the first and last listed days.
     */
    private Calendar minDate;
    private Calendar maxDate;


    public ViewPagerAgendaFragment() {
    }


    private void setUpPages() {

        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);

        if (tabsSetUp) {
            return;
        }
        tabsSetUp = true;

        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Fallback page when neither today nor the requested date is in the list.
        int curpos = 1;
        int noOfCalendarDays = 14;


        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // If reading the preference fails, 14 days are used.
            noOfCalendarDays = preferences.getInt("no_of_calendar_days", 14);
        } catch (Exception e) {
            Log.e(logTag, "error getting no calendar days " + e.getMessage());
        }

        String daysMessage = "set " + noOfCalendarDays + " calendar days";

        dates = new String[noOfCalendarDays];

        String setDate = null;
        if (getArguments() != null && getArguments().containsKey("date")) {
            // Dashes become slashes so the argument can be compared with dates entries; it matches
            // only if its fields are in dd/MM/yyyy order.
            setDate = getArguments().getString("date").replace("-", "/");
        }


        Calendar cal1 = Calendar.getInstance();
        minDate = Calendar.getInstance();
        // shares the calendar that is advanced below, so it ends on the last listed day
        maxDate = cal1;


        // Medium date style in the device locale, used for the visible labels only.
        java.text.DateFormat dateFormatter1 = (SimpleDateFormat) DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
        CharSequence dayNumber = android.text.format.DateFormat.format("E", cal1.getTime());
        // Locale.US keeps digits and separators fixed so the strings compare equal with the ones
        // onDateSet builds.
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        Date date = new Date();
        // The calendar is moved back 7 days and the loop adds a day before each entry, so index 0
        // is six days ago and, with 14 days, index 6 is today and index 13 is seven days ahead.
        cal1.add(Calendar.HOUR, -24 * 7);
        // Six days back, the same day as index 0.
        minDate.add(Calendar.HOUR, -24 * 6);
        dateLabels = new String[noOfCalendarDays];
        String todayDate = f.format(date);
        for (int i = 0; i < noOfCalendarDays; i++) {
            cal1.add(Calendar.HOUR, 24);
            dateLabels[i] = android.text.format.DateFormat.format("E", cal1.getTime()).toString() + " " + dateFormatter1.format(cal1.getTime());

            dates[i] = f.format(cal1.getTime());
            // Today's tab gets a fixed label, and it becomes the start page unless a date was
            // requested.
            if (dates[i].equals(todayDate)) {
                if (setDate == null) {
                    curpos = i;
                }
                dateLabels[i] = getResources().getString(R.string.todaysmatches);
            }
            // A requested date wins wherever it falls; if it is outside the range, the start page
            // stays at today.
            if (setDate != null && setDate.equals(dates[i])) {
                curpos = i;
            }
        }


        // In right-to-left locales both arrays are reversed, and the start page is mirrored to the
        // same day's new index.
        if (FootballApplication.isDefaultLocaleRtl()) {

            // we need to change orders.
            List<String> labels = Arrays.asList(dateLabels);
            // Arrays.asList is backed by the array, so this reverses dateLabels itself; the
            // toArray calls then copy into new arrays.
            Collections.reverse(labels);
            List<String> dates2 = Arrays.asList(dates);
            Collections.reverse(dates2);
            dates = dates2.toArray(new String[0]);
            // Mirrors the start index; with 14 days, today moves from 6 to 13 - 6 = 7.
            curpos = dates.length - 1 - curpos;
            dateLabels = labels.toArray(new String[0]);

            setTabTitles(dateLabels);
        } else {

            setTabTitles(dateLabels);
        }


        if (initialPositionPending) {
            getPager().setCurrentItem(curpos);
            initialPositionPending = false;
        }
    }


    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        return new SectionsPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void showDatePicker() {
        try {
            Calendar now = Calendar.getInstance();
            // The picker opens on today, limited to the listed range.
            DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
            dpd.setMinDate(minDate);
            dpd.setMaxDate(maxDate);

            dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
        } catch (Exception e) {

        }

    }

    @Override
    public void refresh() {

        int pos = getSelectedIndex();

        // Only Refreshable pages are refreshed: the selected one and, below, its neighbours on
        // each side, which the offscreen limit of 1 keeps alive.
        Fragment fragment = ((SectionsPagerAdapter) getPagerAdapter()).getFragment(getSelectedIndex());
        if (fragment != null && fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }

        if (getPagerAdapter().getFragment(getSelectedIndex() - 1) != null) {
            fragment = ((SectionsPagerAdapter) getPagerAdapter()).getFragment(getSelectedIndex() - 1);
            if (fragment != null && fragment instanceof Refreshable) {
                ((Refreshable) fragment).refresh();
            }
        }

        if (getPagerAdapter().getFragment(getSelectedIndex() + 1) != null) {
            fragment = ((SectionsPagerAdapter) getPagerAdapter()).getFragment(getSelectedIndex() + 1);
            if (fragment != null && fragment instanceof Refreshable) {
                ((Refreshable) fragment).refresh();
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

        // Two-digit English numbers rebuild the dd/MM/yyyy key; day 5 with monthOfYear 2 gives
        // "05/03/" followed by the year, because months from the picker start at 0.
        NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
        f.setMinimumIntegerDigits(2);

        String needDate = f.format(dayOfMonth) + "/" + f.format(monthOfYear + 1) + "/" + year;

        String selectedMessage = "date selected " + needDate;

        int i = 0;
        // Linear search; a date not in the list leaves the current page unchanged.
        for (String date : dates) {
            if (date.equals(needDate)) {
                String foundMessage = "found " + needDate + " with " + date;

                getPager().setCurrentItem(i);
                break;
            }
            i++;
        }
    }


    public class SectionsPagerAdapter extends BaseViewPagerAdapter {

        private String tag = "SectionsPagerAdapter";

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Bundle args = new Bundle();
            // The position is an index into dates after any right-to-left reversal, so each page
            // gets the day shown on its tab.
            args.putString("date", dates[position]);
            // The long feed is used from the fifteenth listed day on. With 20 days, left-to-right
            // positions 14 to 19 use it; reversed, the same days sit at positions 0 to 5, which is
            // what position <= 20 - 15 selects. With 14 days no page uses it.
            if (FootballApplication.isDefaultLocaleRtl()) {
                if (position <= dates.length - 15) {
                    args.putBoolean("useExtendedDataFeed", true);
                }
            } else {
                if (position >= 14) {
                    args.putBoolean("useExtendedDataFeed", true);
                }
            }

            String positionMessage = "position " + position + " gets data " + dates[position];

            AgendaFragment agenda = new AgendaFragment();
            agenda.setArguments(args);
            String createMessage = "going to create fragment at pos " + position;

            initIndexable(agenda, position);

            return agenda;
        }

        @Override
        public String[] getTitles() {
            return titles;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup needs the activity's tab layout, so it runs on resume; the tabsSetUp guard keeps
        // later resumes from rebuilding.
        setUpPages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, then added full width and wrap height to the title container.
        View leaderboardView = inflater.inflate(melvibex.soccer_gen.feature_agenda.R.layout.title_agendainfo, null);
        ((LinearLayout) layout.findViewById(R.id.titleContainer)).addView(leaderboardView, params);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next view rebuild its tabs and titles in setUpPages.
        tabsSetUp = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((FootballActivity) getActivity()).menuType = 6;
        ((FootballActivity) getActivity()).menuType = 10;
        ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();

        // Posts this fragment's id on the default EventBus.
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntBox(getId()));

        // Keeps one page on each side alive, which are the neighbours refresh reaches.
        getPager().setOffscreenPageLimit(1);

        ((TextView) getView().findViewById(melvibex.soccer_gen.feature_agenda.R.id.title)).setText(getResources().getString(R.string.agenda));

    }
}
