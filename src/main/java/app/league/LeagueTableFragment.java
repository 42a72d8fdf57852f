/*
 * Shows a league standings table from JSON in a sticky-header list with a colour legend, and
 * builds deep-link index data for it. refreshViews chooses its source in order: a table given
 * through setTableJson, then the "table" object inside tableJson, then a download through
 * JsonLoader from a URL built from the arguments. All three routes end in onLoaded. onLoaded turns
 * either a flat "teams" array or a "groups" array into TableRow objects in rows, attaches a new
 * LeagueTableAdapter, scrolls to the local team's group and fills the legend. refresh is throttled
 * to once per second, clears cachedTable and shows the progress view before reloading.
 */
package app.league;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.fixtures.LeagueInfo;
import app.fixtures.SeasonInfo;
import app.fixtures.TableRow;
import app.football.fragments.IndexableStickyListFragment;
import callbacks.ErrorHandler;
import callbacks.Refreshable;
import callbacks.ResponseListener;
import indexing.AppIndexAction;
import indexing.AppIndexObject;
import app.loader.JsonLoader;
import app.util.AdManager;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.league.views.TableLegend;

import melvibex.soccer_gen.feature_league.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import ui.adapters.LeagueTableAdapter;

public class LeagueTableFragment extends IndexableStickyListFragment implements Refreshable, AdapterView.OnItemClickListener, ResponseListener, ErrorHandler {

    private static String tag5 = "ListLeagueTableFragment";
    private ArrayList rows;
    private LeagueTableAdapter adapter;
    /**
     * Throttle timestamp used only by refresh. Zero means refresh has not run yet.
     */
    long lastRefreshTime2 = 0;
    public LeagueInfo fixtureInfo;
    /**
     * Expected to hold a "table" object. It is read on every refreshViews that finds no
     * cachedTable, and refresh never clears it.
     */
    public JSONObject tableJson;
    /**
     * Set by setTableJson and cleared by refresh. While it is set, refreshViews renders it without
     * any download.
     */
    private JSONObject cachedTable;

    /**
     * get the team listview instance
     * @return
     */
    @Override
    public StickyListHeadersListView getListView() {
        // The list is looked up on every call, so the fragment's view must already exist.
        return (StickyListHeadersListView) getView().findViewById(R.id.list);
    }

    @Override
    public View getNoDataView() {
        return getView().findViewById(R.id.nodata);
    }

    @Override
    protected String getNoDataMessage() {
        return getActivity().getResources().getString(melvibex.soccer_gen.R.string.no_data);
    }

    @Override
    public LinearLayout getProgressView() {
        // The cast requires the progressbar view in the layout to be a LinearLayout.
        return (LinearLayout) getView().findViewById(R.id.progressbar);
    }

    /**
     * refresh the fragment data
     */
    @Override
    protected boolean refreshViews() {
        if (getView() == null) return false;
        if (getArguments() == null) return false;
        if (!super.refreshViews()) return false;

        // rows is replaced on every call because onLoaded only appends to it. Reusing it would
        // duplicate teams.
        rows = new ArrayList();
        if (listView == null) {
            Log.e(tag5, "no listview");
            return false;
        }

        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setOnItemClickListener(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        listView.setFastScrollEnabled(prefs.getBoolean("fastscroll_enabled", true));

        // The cached table is rendered synchronously, yet the method reports false. The tableJson
        // path below reports true.
        if (cachedTable != null) {
            onLoaded(cachedTable);
            return false;
        } else {
            if (tableJson != null) {
                try {
                    onLoaded(tableJson.getJSONObject("table"));
                    return true;
                } catch (Exception ex) {
                    Log.e(tag5, "error fetching tables " + ex.getMessage());
                }
            }
            String key = "";
            if (getArguments().containsKey("key")) {
                // A null key or country sends the user back to the start menu instead of building
                // a URL.
                if (getArguments().getString("key") == null) {
                    ((FootballActivity)getActivity()).showStartMenu();
                    return false;
                }
                key = getArguments().getString("key").toString().replace(" ", "");
            } else {
                if (getArguments().getString("country") == null) {
                    ((FootballActivity)getActivity()).showStartMenu();
                    return false;
                }
                String country = getArguments().getString("country").toString().replace(" ", "");
                String league = getArguments().getString("league").toString().replace(" ", "");
                key = country + league;
            }

            // For key "CountryLeague" the URL is dataHost +
            // "/footapi/tables/CountryLeague.json?lang=" followed by the app's country code.
            String url = FootballActivity.dataHost + "/footapi/tables/" + key + ".json?lang=" + FootballApplication.getInstance().countryCode;
            JsonLoader l = new JsonLoader();
            l.loadObject(url, this, getActivity(), false);
        }
        return true;
    }

    /**
     * set the json object which contains the complete teams table
     * @param array
     */
    public void setTableJson(JSONObject array) {
        // Nothing is rendered here. The next refreshViews picks the table up, unless refresh has
        // cleared it first.
        cachedTable = array;
    }

    /**
     * parse the table
     * @param json
     */
    @Override
    public void onLoaded(JSONObject json) {
        if (getView() == null) return;

        // The progress view is hidden and the list shown before the null check, so loadError runs
        // with the list already visible.
        getProgressView().setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        if (json == null) {
            loadError();
            return;
        }
        try {
            JSONObject team;
            LinkedHashMap<String, String> legend = new LinkedHashMap<String, String>();
            TableLegend table = (TableLegend) getView().findViewById(R.id.tablelegend);
            table.setActivity(getActivity());
            int savedIndex = -1;
            // Flat format: one "teams" array whose rows all share the placeholder group
            // "fake"/"dummy" with index 0, and legend text comes from "description". The grouped
            // format below uses "group", "round" and "description_v2" instead.
            if (!json.has("groups")) {
                 JSONArray all_teams = json.getJSONArray("teams");
                if (all_teams.length() == 0) {
                    loadError();
                    return;
                }
                SeasonInfo info = new SeasonInfo();
                info.title = "fake";
                info.url = "dummy";
                info.enabled = false;
                info.priority = 0;
                for (int i = 0; i < all_teams.length(); i++) {
                    team = all_teams.getJSONObject(i);
                    TableRow row = new TableRow();
                    row.gsId = team.getString("id_gs");
                    row.swId = team.getString("id_sw");
                    row.rank = team.getString("rank");
                    row.groupTitle = info.title;
                    row.groupRound = info.url;
                    row.groupIndex = info.priority;
                    // The "position" fallback applies only when "rank" is present but empty. A
                    // missing key makes getString throw, which goes to the outer catch and
                    // loadError.
                    if (row.rank == null || row.rank.equals("")) {
                        row.rank = team.getString("position");
                    }
                    row.teamName = team.getString("team");
                    row.matchPoints = team.getString("matchPoints");
                    row.won = team.getString("totalWon");
                    row.drawn = team.getString("totalDraw");
                    row.lost = team.getString("totalLost");
                    row.goalsFor = team.getString("totalGoalsFor");
                    row.goalsAgainst = team.getString("totalGoalsAgainst");
                    row.goalDifference = team.getString("goalDifference");
                    row.points = team.getString("points");
                    // Colour and description are used only when both keys exist and the
                    // description is not "None". The legend keeps the first colour seen for each
                    // description, in first-seen order, so a later team with the same description
                    // but another colour does not change it.
                    if (team.has("color")) {
                        if (team.has("description")) {
                            if (!team.getString("description").equals("None")) {
                                row.color = team.getString("color");
                                row.description = team.getString("description");
                                if (!legend.containsKey(team.getString("description"))) {
                                    legend.put(team.getString("description"), row.color);
                                }
                            }
                        }
                    }
                    if (team.has("status")) {
                        row.status = team.getString("status");
                    }
                    rows.add(row);
                }
            } else {
                JSONArray groups = json.getJSONArray("groups");
                // When this argument is null, no row ever matches the local team and no selection
                // is made.
                String localTeamId = getArguments().getString("localteam_id");
                if (groups.length() == 0) {
                    loadError();
                    return;
                }
                for (int index = 0; index < groups.length(); index++) {
                    try {
                        JSONObject group = groups.getJSONObject(index);
                        JSONArray all_teams = group.getJSONArray("teams");
                        SeasonInfo info = new SeasonInfo();
                        info.title = group.getString("group");
                        info.url = "" + getResources().getString(melvibex.soccer_gen.R.string.round) + " " + group.getString("round");
                        info.priority = index;
                        if (groups.length() == 1 || all_teams.length() < 1 || TextUtils.isEmpty(info.title)) {
                            info.enabled = false;
                        }
                        // rowIndex is the size of rows before this group's teams are added, so a
                        // match selects the start of the team's group. For example, with group A
                        // holding 4 teams and the local team third in group B, rowIndex is 4,
                        // savedIndex is 5, and setSelection(4) shows B's first row.
                        int rowIndex = rows.size();
                        for (int i = 0; i < all_teams.length(); i++) {
                            team = all_teams.getJSONObject(i);
                            TableRow row = new TableRow();
                            row.gsId = team.getString("id_gs");
                            row.groupTitle = info.title;
                            row.groupRound = info.url;
                            row.groupIndex = info.priority;
                            row.swId = team.getString("id_sw");
                            row.rank = team.getString("rank");
                            if (team.has("color")) {
                                row.color = team.getString("color");
                            }
                            // If several groups contain the local team, the last one matched sets
                            // savedIndex.
                            if (row.gsId != null && row.gsId.equals(localTeamId)) {
                                savedIndex = rowIndex + 1;
                            }
                            if (row.rank == null || row.rank.equals("")) {
                                row.rank = team.getString("position");
                            }
                            // Position change and live flag are read as ints, and only in the
                            // grouped format.
                            if (team.has("position_change")) {
                                row.positionChange = team.getInt("position_change");
                            }
                            if (team.has("isLive")) {
                                row.live = team.getInt("isLive");
                            }
                            row.teamName = team.getString("team");
                            row.matchPoints = team.getString("matchPoints");
                            row.won = team.getString("totalWon");
                            row.drawn = team.getString("totalDraw");
                            row.lost = team.getString("totalLost");
                            row.goalsFor = team.getString("totalGoalsFor");
                            row.goalsAgainst = team.getString("totalGoalsAgainst");
                            row.goalDifference = team.getString("goalDifference");
                            row.points = team.getString("points");
                            if (team.has("color")) {
                                if (team.has("description_v2")) {
                                    if (!team.getString("description_v2").equals("None")) {
                                        row.color = team.getString("color");
                                        row.description = team.getString("description_v2");
                                        if (!legend.containsKey(team.getString("description_v2"))) {
                                            legend.put(team.getString("description_v2"), row.color);
                                        }
                                    }
                                }
                            }
                            if (team.has("status")) {
                                row.status = team.getString("status");
                            }
                            rows.add(row);
                        }
                    } catch (Exception ex) {
                        // skip the rest of a group that cannot be parsed
                    }
                }
            }

            // A new adapter is built on every load over the freshly filled rows list.
            adapter = new LeagueTableAdapter((FootballActivity)getActivity(), rows);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // -1 means no local team was found. Otherwise, savedIndex - 1 is the index of the
            // group's first row.
            if (savedIndex != -1) {
                listView.setSelection(savedIndex - 1);
            }
            // Runs after the selection above and uses the savedPosition that refresh stored.
            restoreScrollPosition();
            // With no legend entries, setLegend is not called, so the legend view keeps whatever
            // it held before.
            if (legend.size() > 0) {
                table.setLegend(legend);
            }

            // Index data is built only if fixtureInfo was assigned before this load, because this
            // class has no setter that rebuilds it later.
            if (fixtureInfo == null) return;
            try {
                AdManager ad = new AdManager();
                // The URI uses the "key" argument plus "/Standings". Any exception here is logged
                // without hiding the table that is already shown.
                Uri mUri = Uri.parse(FootballActivity.indexHost + "league/" + getArguments().getString("key").toString().replace(" ", "") + "/Standings");
                String title = fixtureInfo.home + " - " + ad.getCountryName(fixtureInfo.away) + " - " + getResources().getString(melvibex.soccer_gen.R.string.standen);
                String description = getResources().getString(melvibex.soccer_gen.R.string.standen) + " " + fixtureInfo.home + " - " + ad.getCountryName(fixtureInfo.away) + " - " + getResources().getString(melvibex.soccer_gen.R.string.season) + " " + fixtureInfo.score;

                deepLinkAction = new AppIndexAction();
                deepLinkAction.title = title;
                deepLinkAction.url = mUri.toString();

                deepLinkData = new AppIndexObject();
                deepLinkData.name = title;
                deepLinkData.description = description;
                deepLinkData.url = mUri.toString();

                if (indexingListener != null) {
                    indexingListener.onComplete(this);
                }
            } catch (Exception ex) {
                Log.e(tag5, "error indexable " + ex.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loadError();
        }
    }

    @Override
    public void loadError() {
        if (getView() == null) return;

        // Beyond the base handling, the table header and legend are hidden. The legend is hidden
        // only when the header view is found.
        super.loadError();
        View tabel = getView().findViewById(R.id.table_header_include);
        View tablelegend = getView().findViewById(R.id.tablelegend);
        if (tabel != null) {
            tabel.setVisibility(View.GONE);
            tablelegend.setVisibility(View.GONE);
        }
    }

    /**
     * refresh the fragment data
     */
    @Override
    public void refresh() {
        if (getView() == null) return;
        // At most one refresh per second: with lastRefreshTime2 at 5000, a call at 5600 returns
        // early and one at 6000 goes ahead.
        if (lastRefreshTime2 != 0 && (System.currentTimeMillis() - lastRefreshTime2) < 1000) {
            return;
        }
        getProgressView().setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // The first visible row is saved before the list is hidden, so restoreScrollPosition in
        // onLoaded can return to it.
        savedPosition = listView.getFirstVisiblePosition();
        lastRefreshTime2 = System.currentTimeMillis();
        // Only cachedTable is cleared. A set tableJson is rendered again instead of being
        // downloaded.
        cachedTable = null;
        refreshViews();
    }

    /**
     * return the view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview_leaguetable, container, false);
        if (view == null) {
            Log.e(tag5, "inflation error");
        }
        return view;
    }

    /**
     * user clicked on a team. Show team info.
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        FootballActivity act = (FootballActivity) getActivity();
        try {
            // refreshViews empties rows before onLoaded refills them, so a click in between can
            // hit an out-of-range position. The empty catch swallows that exception.
            if (!(rows.get(position) instanceof TableRow)) {
                return;
            }
            act.showTeamInfo(((TableRow) rows.get(position)).gsId, ((TableRow) rows.get(position)).swId);
        } catch (Exception ex) {}
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load as soon as the view exists, since refreshViews returns early
        // without a view.
        refreshViews();
    }

    /**
     * reload the table
     */
    @Override
    public void reload() {
        // Unlike refresh, this is not throttled and keeps cachedTable, so a table set through
        // setTableJson is rendered again.
        refreshViews();
    }
}
