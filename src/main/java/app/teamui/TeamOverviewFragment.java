/*
 * Builds a team's overview list from one JSON payload and keeps it in the shared items list.
 * onDataLoaded adds entries in a fixed order: the team header, one highlight for today's or the
 * next match, league entries, every fixture, season stats with goal timings, and the venue; it
 * then binds the list through TeamItemsAdapter. refreshViews must run before data arrives, since
 * it creates items and sets up listView; onActivityCreated calls it. onItemClick reads the same
 * items list by position to open a match or a league menu. After display, the team's id, name and
 * location fill the deep-link action and object handed to the indexing listener.
 */
package app.teamui;

import app.fixtures.GoalTimingStats;
import app.fixtures.MatchInfo;
import app.fixtures.StatsItem;
import app.fixtures.TeamEntry;
import app.fixtures.TeamInfo2;
import app.fixtures.TeamProfile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.util.AdManager;
import app.util.MatchUtil;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import adapters.TeamItemsAdapter;

import indexing.AppIndexAction;
import indexing.AppIndexObject;

import melvibex.soccer_gen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.football.fragments.IndexableStickyListFragment;

import callbacks.DataAware;

public class TeamOverviewFragment extends IndexableStickyListFragment implements AdapterView.OnItemClickListener, DataAware {

    /**
     * Log tag for every error logged in this fragment.
     */
    private String tag = "ListTeamFragment";
    /**
     * Raw list of mixed entry types (TeamInfo2, MatchInfo, TeamProfile, StatsItem,
     * GoalTimingStats, TeamEntry). The adapter and onItemClick use the same instance, so click
     * positions line up with displayed rows.
     */
    ArrayList items;
    ArrayList<Object> pending = new ArrayList<>();
    /**
     * Reused across loads. Optional fields are only assigned when present in the payload, so a
     * field missing from a later payload keeps its earlier value.
     */
    TeamInfo2 teamInfo = new TeamInfo2();
    /**
     * Created lazily by toDayStartMillis with a UTC zone and then reused for every later call.
     */
    SimpleDateFormat dateFormat;

    @Override
    protected boolean refreshViews() {
        // If the base class can't set up the list, stop here; everything below uses listView.
        if (!super.refreshViews()) return false;
        // Each refresh starts a fresh list; onDataLoaded clears and refills it.
        items = new ArrayList<Object>();
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setOnItemClickListener(this);
        // Fast scrolling follows the user preference and defaults to on; onDataLoaded switches it
        // off again when it sets the adapter.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean fastscroll = preferences.getBoolean("fastscroll_enabled", true);
        listView.setFastScrollEnabled(fastscroll);
        return true;
    }

    /**
     * Parses "dd/MM/yyyy HH:mm" as UTC, then truncates to midnight in the device's default zone.
     * The result is the start of the local day in which that UTC moment falls. For example, a
     * 23:30 UTC kickoff seen on a device two hours ahead is 01:30 the next local day, so that next
     * day's midnight is returned. Any parse failure yields 0.
     */
    public Long toDayStartMillis(String date, String hour) {
        try {
            // A null hour, or the " - " placeholder, is treated as midnight, so the date alone
            // decides the day.
            if (hour == null || hour.equals(" - ")) {
                hour = "00:00";
            }
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            Date parsed = dateFormat.parse(date + " " + hour);
            Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utcCalendar.setTime(parsed);
            // The default-zone calendar is the one truncated and returned, so day boundaries are
            // the device's local ones.
            final Calendar activeCalendar = Calendar.getInstance();
            activeCalendar.setTime(parsed);
            // set to 00:00
            activeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            activeCalendar.set(Calendar.MINUTE, 0);
            activeCalendar.set(Calendar.SECOND, 0);
            activeCalendar.set(Calendar.MILLISECOND, 0);

            return activeCalendar.getTimeInMillis();
        } catch (Exception e) {
        }
        return 0L;
    }

    @Override
    public void onDataLoaded(JSONObject data) {
        // With no view (fragment not attached), the payload is ignored and nothing is shown.
        if (getView() == null) {
            return;
        }
        try {
            if (items != null) {
                // Drops entries from an earlier load so a reload doesn't duplicate rows.
                items.clear();
            }

            // The id_gs id is preferred when present and non-empty; otherwise id_sw must exist, or
            // getString throws and the whole load falls to loadError. isGsId records which source
            // was used.
            if (data.has("id_gs") && !TextUtils.isEmpty(data.getString("id_gs"))) {
                teamInfo.id = data.getString("id_gs");
                teamInfo.isGsId = true;
            } else {
                teamInfo.id = data.getString("id_sw");
                teamInfo.isGsId = false;
            }
            teamInfo.headerId = 1;
            teamInfo.name = data.getString("teamname");
            if (data.has("coach") && !TextUtils.isEmpty(data.getString("coach"))) {
                teamInfo.coach = data.getString("coach");
            }
            if (data.has("founded") && !TextUtils.isEmpty(data.getString("founded"))) {
                teamInfo.founded = data.getString("founded");
            }
            if (data.has("country") && !TextUtils.isEmpty(data.getString("country"))) {
                // A country code is first looked up through the ad manager; if it isn't known
                // there, it is resolved as a string resource by that name.
                AdManager adManager = ((FootballApplication) getActivity().getApplication()).adManager;
                if (adManager.containsCountry(data.getString("country"))) {
                    teamInfo.country = adManager.getCountryName(data.getString("country"));
                } else {
                    teamInfo.country = ((FootballActivity) getActivity()).getStringResourceByName(data.getString("country"));
                }
            }
            if (data.has("venuecity") && !TextUtils.isEmpty(data.getString("venuecity"))) {
                teamInfo.venueCity = data.getString("venuecity");
            }
            if (data.has("url") && !TextUtils.isEmpty(data.getString("url"))) {
                // wrap the url in left-to-right marks
                teamInfo.website = "\u200e" + data.getString("url") + "\u200e\u200e";
            }
            if (data.has("shape")) {
                teamInfo.shape = data.getString("shape");
            }
            // The team header is always the first entry.
            items.add(teamInfo);

            // Holds every parsed fixture. These are appended after the league entries, so fixtures
            // are listed below them.
            ArrayList<MatchInfo> pendingGames = new ArrayList<>();
            // Both formatters use UTC, so ts is today's UTC date and the time passed below is the
            // current UTC time.
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
            dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date now = new Date();
            String ts = dayFormat.format(now);

            new StringBuilder().append("today ts:").append(ts).append(" --").append(toDayStartMillis(ts, null));
            // Ensures at most one highlight entry is added. It goes to the first fixture, in array
            // order, that is either on today's day or unfinished and on a later day.
            boolean hasTodaysGame = false;
            // The current time is formatted in UTC and run through the same conversion as the
            // fixtures, so both sides of the comparison are built the same way.
            Long daystartInMS = toDayStartMillis(ts, hourFormat.format(now));

            if (data.has("fixtures")) {
                JSONArray fixtures = data.getJSONArray("fixtures");
                // Each fixture has its own try, so a malformed one is logged and skipped while the
                // rest still load.
                for (int index = 0; index < fixtures.length(); index++) {
                    try {
                        JSONObject jsonObject = fixtures.getJSONObject(index);
                        MatchInfo matchInfo = new MatchInfo();
                        matchInfo.extraFlag = 2;
                        matchInfo.parseJson(jsonObject);

                        // A fixture on today's day gets a separate copy with extraFlag 99,
                        // labelled "now live" when in play and "today's matches" otherwise. It is
                        // then parsed again into a fresh object for the regular fixture rows.
                        if (!hasTodaysGame && toDayStartMillis(matchInfo.date, matchInfo.time).equals(daystartInMS)) {
                            hasTodaysGame = true;
                            // Found a game from today, add it to list
                            MatchInfo matchInfo2 = new MatchInfo();
                            matchInfo2.extraFlag = 99;
                            matchInfo2.parseJson(jsonObject);
                            if (matchInfo2.isInPlay()) {
                                matchInfo2.homeName = getResources().getString(R.string.nowlive);
                            } else {
                                matchInfo2.homeName = getResources().getString(R.string.todaysmatches);
                            }
                            items.add(matchInfo2);
                            matchInfo = new MatchInfo();
                            matchInfo.extraFlag = 2;
                            matchInfo.parseJson(jsonObject);
                        }
                        // Runs only if no fixture so far matched today. The first unfinished
                        // fixture on today or later becomes the next-match highlight, labelled
                        // with its local kickoff. For example, with one finished fixture followed
                        // by an unfinished one three days ahead, the second fixture is
                        // highlighted. The parsed object itself becomes the highlight, so a fresh
                        // one is parsed for the regular row.
                        if (!hasTodaysGame && !matchInfo.isFinished() && toDayStartMillis(matchInfo.date, matchInfo.time) >= daystartInMS) {
                            hasTodaysGame = true;
                            // Found next match, include it
                            MatchInfo matchInfo2 = matchInfo;
                            matchInfo2.extraFlag = 99;
                            matchInfo2.homeName = getResources().getString(R.string.next_match, MatchUtil.formatLocalDate(matchInfo.date, matchInfo.time));
                            matchInfo2.isNextMatch = true;
                            items.add(matchInfo2);
                            matchInfo = new MatchInfo();
                            matchInfo.extraFlag = 2;
                            matchInfo.parseJson(jsonObject);
                        }
                        // Every successfully parsed fixture gets a regular row, including the one
                        // that was highlighted.
                        pendingGames.add(matchInfo);
                    } catch (Exception ee) {
                        Log.e(tag, "error " + ee.getMessage());
                    }
                }
            }
            // league table
            if (data.has("leagues")) {
                // League entries aren't wrapped in their own try, so a malformed league aborts the
                // rest of the load into loadError.
                JSONArray leagues = data.getJSONArray("leagues");
                for (int index = 0; index < leagues.length(); index++) {
                    JSONObject jsonObject = leagues.getJSONObject(index);
                    TeamProfile entry = new TeamProfile();
                    entry.rank = 10;
                    entry.name = jsonObject.getString("country");
                    entry.shortName = jsonObject.getString("league");
                    if (jsonObject.has("leagueKey")) {
                        entry.logo = jsonObject.getString("leagueKey");
                    }
                    if (jsonObject.has("position")) {
                        // onItemClick uses a non-null position to open
                        // the league menu with this team's id.
                        entry.position = jsonObject.getString("position");
                    }
                    // When both "leagueKey" and "key" are present, "key" wins because it is
                    // assigned last.
                    if (jsonObject.has("key")) {
                        entry.logo = jsonObject.getString("key");
                    }
                    if (jsonObject.has("round")) {
                        entry.round = jsonObject.getString("round");
                    }
                    items.add(entry);
                }
            }
            // Fixtures follow the league entries, in payload order.
            for (int index = 0; index < pendingGames.size(); index++) {
                items.add(pendingGames.get(index));
            }
            // stats
            if (data.has("stats")) {
                // Stats have their own try: a missing stats field drops the stats and goal timings
                // but keeps the venue and everything before.
                try {
                    JSONObject stats = data.getJSONObject("stats");
                    StatsItem item = new StatsItem();
                    item.headerId = 3;
                    item.rank = stats.getString("rank");
                    item.winTotal = stats.getString("winTotal");
                    item.winHome = stats.getString("winHome");
                    item.winAway = stats.getString("winAway");
                    item.drawTotal = stats.getString("drawTotal");
                    item.drawHome = stats.getString("drawHome");
                    item.drawAway = stats.getString("drawAway");
                    item.lostTotal = stats.getString("lostTotal");
                    item.lostHome = stats.getString("lostHome");
                    item.lostAway = stats.getString("lostAway");
                    item.goalsForTotal = stats.getString("goalsForTotal");
                    item.goalsForHome = stats.getString("goalsForHome");
                    item.goalsForAway = stats.getString("goalsForAway");
                    item.goalsAgainstTotal = stats.getString("goalsAgainstTotal");
                    item.goalsAgainstHome = stats.getString("goalsAgainstHome");
                    item.goalsAgainstAway = stats.getString("goalsAgainstAway");
                    items.add(item);
                    // Exactly six intervals are read. Fewer than six entries, or a non-numeric
                    // count, throws here and drops only the goal-timing item; the StatsItem has
                    // already been added.
                    if (stats.has("scoringMinutes")) {
                        try {
                            JSONArray array = stats.getJSONArray("scoringMinutes");
                            GoalTimingStats arrayItem = new GoalTimingStats();
                            arrayItem.headerId = 40;
                            arrayItem.intervalLabel1 = array.getJSONObject(0).getString("min");
                            arrayItem.intervalLabel2 = array.getJSONObject(1).getString("min");
                            arrayItem.intervalLabel3 = array.getJSONObject(2).getString("min");
                            arrayItem.intervalLabel4 = array.getJSONObject(3).getString("min");
                            arrayItem.intervalLabel5 = array.getJSONObject(4).getString("min");
                            arrayItem.intervalLabel6 = array.getJSONObject(5).getString("min");
                            arrayItem.intervalGoals1 = Float.parseFloat(array.getJSONObject(0).getString("count"));
                            arrayItem.intervalGoals2 = Float.parseFloat(array.getJSONObject(1).getString("count"));
                            arrayItem.intervalGoals3 = Float.parseFloat(array.getJSONObject(2).getString("count"));
                            arrayItem.intervalGoals4 = Float.parseFloat(array.getJSONObject(3).getString("count"));
                            arrayItem.intervalGoals5 = Float.parseFloat(array.getJSONObject(4).getString("count"));
                            arrayItem.intervalGoals6 = Float.parseFloat(array.getJSONObject(5).getString("count"));
                            items.add(arrayItem);
                        } catch (Exception e) {
                            Log.e(tag, "error parsing scoring minutes " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    Log.e(tag, "error parsing stats " + e.getMessage());
                }
            }
            // venue
            if (data.has("venue")) {
                // The venue reuses TeamEntry fields: label holds the name, code the venue id,
                // logoUrl the surface and shortName the capacity.
                TeamEntry entry = new TeamEntry();
                entry.label = data.getString("venue");
                if (data.has("venueid")) {
                    entry.code = data.getString("venueid");
                }
                if (data.has("venuesurface")) {
                    entry.logoUrl = data.getString("venuesurface");
                }
                if (data.has("venuecapacity")) {
                    entry.shortName = data.getString("venuecapacity");
                }
                items.add(entry);
            }
        } catch (Exception ee) {
            // After an error, loadError runs but the code still falls through and shows whatever
            // entries were added before the failure.
            ee.printStackTrace();
            loadError();
        }

        TeamItemsAdapter adapter = new TeamItemsAdapter((FootballActivity) getActivity(), items);
        // Fast scrolling is switched off for this list regardless of the preference set in
        // refreshViews.
        listView.setFastScrollEnabled(false);
        listView.setAdapter(adapter);
        // The saved scroll position is restored before the list becomes visible.
        restoreScrollPosition();
        progressView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Add this page to App indexing
        try {
            // The indexed URL is indexHost + "team/" + team id; the same URL goes into both the
            // action and the object.
            String url = FootballActivity.indexHost + "team/" + teamInfo.id;
            String title = teamInfo.name;
            String description = getResources().getString(R.string.country) + ":" + teamInfo.country + ", " + getResources().getString(R.string.city) + ":" + teamInfo.venueCity + ", " + getResources().getString(R.string.founded) + ":" + teamInfo.founded;
            deepLinkAction = new AppIndexAction();
            deepLinkAction.title = title;
            deepLinkAction.url = url.toString();

            deepLinkData = new AppIndexObject();
            deepLinkData.description = description;
            deepLinkData.name = title;
            deepLinkData.image = FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + teamInfo.id + "_small_rnd.png?v=" + FootballActivity.imageVersion;
            deepLinkData.url = url;

            // The listener is told only when one is registered. Any failure while building the
            // index data is logged and skips indexing without affecting the list.
            if (indexingListener != null) {
                indexingListener.onComplete(this);
            }
        } catch (Exception ee) {
            Log.e(tag, "error indexing " + ee.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets up the list, then hides both the progress view and the list until onDataLoaded
        // makes the list visible.
        refreshViews();
        progressView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the sticky-list layout this fragment's list view lives in.
        return inflater.inflate(R.layout.fragment_stickylistview, container, false);
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        // Clicks before any data, on a null entry, or on a position that makes get throw are
        // ignored.
        if (items == null) {
            return;
        }
        try {
            if (items.get(position) == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Both the highlight entry and the regular fixture rows are MatchInfo, so either opens the
        // match by its id.
        if (items.get(position) instanceof MatchInfo) {
            MatchInfo entry = (MatchInfo) items.get(position);
            ((FootballActivity) getActivity()).showMatchInfo(entry.matchId);
        } else if (items.get(position) instanceof TeamProfile) {
            // Only TeamProfile (league) rows also respond; header, stats and venue rows do nothing
            // on click.
            TeamProfile entry = (TeamProfile) items.get(position);
            // A non-null position means the league entry had one, which selects the menu
            // variant that carries this team's id.
            if (entry.position != null) {
                ((FootballActivity) getActivity()).showLeagueMenu(entry.name, entry.shortName, entry.logo, true, this.teamInfo.id, null);
            } else {
                ((FootballActivity) getActivity()).showLeagueMenu(entry.name, entry.shortName, entry.logo);
            }
        }
    }

    @Override
    public void onPause() {
        // Adds nothing beyond the base class's pause handling.
        super.onPause();
    }

}
