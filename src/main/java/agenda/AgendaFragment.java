/*
 * Shows one day's fixtures in a sticky-header list, taking the day from the "date" argument.
 * refreshViews wires the list and its item and header clicks. It then builds a feed URL from the
 * date, the country code, the device's UTC offset in minutes and, when it can be read, the app's
 * version code. Loading runs as a chain of callbacks: favorite teams go to FixtureLoadCallback,
 * favorite matches go to MatchFavoritesCallback, and the feed JSON is finally loaded with this
 * fragment as its receiver. refreshViews returns true only when that chain has been started.
 */
package agenda;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.fixtures.Fixture;
import app.football.fragments.MatchListFragment;
import app.util.ApiUrls;
import app.util.TeamRegistry;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Description: Shows agenda page with list of fixtures with some info for each fixture
 */
public class AgendaFragment extends MatchListFragment implements AdapterView.OnItemClickListener {

    String logTag5 = "fragment_agenda";


    @Override
    protected String getNoDataMessage() {
        return getActivity().getResources().getString(R.string.no_data);
    }

    @Override
    protected boolean refreshViews() {
        // The lookups below need the inflated layout, so nothing happens before the view exists or
        // after it is destroyed.
        if (getView() == null) {
            return false;
        }

        if ((lastRefreshTime != 0) && (System.currentTimeMillis() - lastRefreshTime < loadLimit)) {
            Log.i(logTag5, "refresh ignore. last call less than 1000ms ago");
        }
        // The timestamp is updated on every call that gets this far, including calls that
        // canShowContent then stops.
        lastRefreshTime = System.currentTimeMillis();

        if (!canShowContent()) {
            return false;
        }

        listView = (StickyListHeadersListView) getView().findViewById(R.id.list);
        progressView = (LinearLayout) getView().findViewById(R.id.progressbar);
        // An existing list is kept, so header clicks keep indexing the entries already shown.
        if (matches == null) {
            matches = new ArrayList<Object>();
        }
        listView.setOnItemClickListener(this);


        boolean fastscrollEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("fastscroll_enabled", true);
        listView.setFastScrollEnabled(fastscrollEnabled);


        listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View view, int i, long l, boolean b) {

                try {
                    // The header callback's position indexes straight into matches, and entries
                    // that are not Fixture objects are ignored.
                    if (matches.get(i) instanceof Fixture) {
                        Fixture fixture = (Fixture) matches.get(i);
                        // Headers with no league name, or with sortIndex -1, open no league menu.
                        // Any lookup error is only logged.
                        if (fixture.leagueName != null && fixture.sortIndex != -1) {
                            ((FootballActivity) getActivity()).showLeagueMenu(fixture.fileGroup, fixture.leagueName, fixture.leagueKey);
                        }
                    }
                } catch (Exception e) {
                    Log.e(logTag5, e.getMessage());
                }
            }
        });


        // timezone offset in minutes, including daylight saving time
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Both fields are in milliseconds; for example, UTC+1 during daylight saving gives
        // 3,600,000 + 3,600,000 = 7,200,000.
        int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // Whole minutes, so 7,200,000 ms becomes "120", and zones west of UTC give negative values
        // such as "-300".
        String tzOffset = "" + (offset / (60 * 1000));

        String url;

        // getArguments() must not be null here; the pager adapter always supplies "date", and
        // supplies this flag only for later days.
        if (getArguments().getBoolean("useExtendedDataFeed")) {

            url = FootballActivity.dataHost + "/footapi/fixtures/feed_matches_aggregated_long.json?lang=" + FootballApplication.getInstance().countryCode + "&date=" + getArguments().getString("date") + "&tzoffset=" + tzOffset;
            String registerUrl = ApiUrls.registerUrl;

        } else {
            String registerUrl = ApiUrls.registerUrl;
            url = FootballActivity.dataHost + "/footapi/fixtures/feed_matches_aggregated.json?lang=" + FootballApplication.getInstance().countryCode + "&date=" + getArguments().getString("date") + "&tzoffset=" + tzOffset;
        }

        try {
            // If the package lookup fails, the URL is used without the v parameter.
            url = url + "&v=" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // ignore
        }

        // favorite teams first, then favorite matches, then the feed itself
        TeamRegistry.loadFavorites(getContext(), new FixtureLoadCallback(this, url));


        // True only means loading has begun; the data arrives later through the callback chain.
        return true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dayFilter = "agenda";
    }
}
