/*
 * Shows a league's top scorers in a sticky-header list and opens a player's details on tap. Each
 * refreshViews call resets the list and either parses the topscorers object of a preset data JSON
 * or requests the topscorers JSON for the league key; both paths end in onLoaded. onLoaded
 * flattens every tournament's players into one list, publishes deep-link data when league info is
 * known, and then shows either the list or the error state.
 */
package app.league;

import app.fixtures.LeagueInfo;
import app.fixtures.PlayerStat;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.football.fragments.IndexableStickyListFragment;

import app.loader.JsonLoader;

import app.util.AdManager;

import ui.adapters.PlayerStatsAdapter;

import indexing.AppIndexAction;
import indexing.AppIndexObject;

import callbacks.ErrorHandler;
import callbacks.ResponseListener;

public class TopScorersFragment extends IndexableStickyListFragment implements AdapterView.OnItemClickListener, ResponseListener, ErrorHandler {
    public LeagueInfo leagueInfo;
    /**
     * When set before the view is created, its topscorers object is parsed directly and no request
     * is made.
     */
    public JSONObject data;
    private String logTag6 = "ListLeagueTopScorersFragment";
    /**
     * Flat list of PlayerStat rows across all tournaments; its positions match list positions for
     * onItemClick.
     */
    private ArrayList players;
    private PlayerStatsAdapter adapter;

    @Override
    protected boolean refreshViews() {
        boolean ret = false;
        View v = getView();

        if (v != null && getArguments() != null) {
            if (!super.refreshViews()) {
                return false;
            }

            // Reset on every refresh because onLoaded only appends, so a reload starts from an
            // empty list instead of adding the same players again.
            players = new ArrayList();
            ret = true;

            listView.setDrawingListUnderStickyHeader(true);
            listView.setAreHeadersSticky(true);
            listView.setOnItemClickListener(this);
            SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Fast scroll follows the fastscroll_enabled preference and is on when it was never
            // set.
            listView.setFastScrollEnabled(sharedPref1.getBoolean("fastscroll_enabled", true));

            try {
                if (data != null) {
                    try {
                        JSONObject jsonObject1 = data.getJSONObject("topscorers");
                        onLoaded(jsonObject1);
                        return true;
                    } catch (Exception e) {
                        Log.e(logTag6, "error fetching topscorers " + e.getMessage());
                    }
                }

                String teamKey = "";
                // The league key with spaces removed names the file. Without a key, country and
                // league are joined, e.g. "Spain" and "La Liga" give SpainLaLiga. A missing value
                // throws, and the outer catch drops the request silently.
                if (getArguments().containsKey("key")) {
                    teamKey = getArguments().getString("key").toString().replace(" ", "");
                } else {
                    teamKey = getArguments().getString("country").toString().replace(" ", "") + getArguments().getString("league").toString().replace(" ", "");
                }
                String path1 = FootballActivity.dataHost + "/footapi/topscorers/"+teamKey+".json?lang=" + FootballApplication.getInstance().countryCode;
                new JsonLoader().loadObject(path1, this, getActivity(), true);
            } catch (Exception e) {
            }
        }

        return ret;
    }

    @Override
    public void onLoaded(JSONObject json) {
        if (getView() == null) {
            return;
        }
        try {
            // The response must hold a tournaments array; otherwise the error state is shown.
            if (!json.has("tournaments")) {
                loadError();
                return;
            }
            JSONArray a = json.getJSONArray("tournaments");

            PlayerStat player;
            JSONObject tourny;
            int x;
            int y = a.length();
            int cnt = 0;
            // cnt counts only tournaments that have a players array. For tournaments A (players),
            // B (none), C (players), A's players get tournamentIndex 0 and C's get 1.
            for (x = 0; x < a.length(); x++) {
                tourny = a.getJSONObject(x);

                if (tourny.has("players")) {
                    JSONArray players1 = tourny.getJSONArray("players");

                    for (y = 0; y < players1.length(); y++) {
                        JSONObject c = players1.getJSONObject(y);
                        player = new PlayerStat();
                        // Any missing player field throws JSONException, and the whole response is
                        // then treated as an error.
                        player.name = c.getString("name");
                        player.position = c.getString("pos");
                        player.team = c.getString("team");
                        player.teamId = c.getString("team_id_gs");
                        player.goals = c.getString("goals");
                        player.penaltyGoals = c.getString("penalty_goals");
                        player.id = c.getString("id");
                        player.tournamentIndex = cnt;
                        player.tournament = tourny.getString("tournament");
                        players.add(player);
                    }
                    cnt++;
                }
            }

            // Deep-link data needs the league name, country and season, so it is built only once
            // the pager has supplied leagueInfo; failures here are logged and the list is still
            // shown.
            if (leagueInfo != null) {
                try {
                    AdManager adManager = new AdManager();

                    Uri uri = Uri.parse(FootballActivity.indexHost + "league/" + getArguments().getString("key").toString().replace(" ", "") + "/Topscorers");
                    String description = leagueInfo.home + " - " + adManager.getCountryName(leagueInfo.away) + " - " + getResources().getString(R.string.topscoreplayers);
                    String title = getResources().getString(R.string.topscoreplayers) + " " + leagueInfo.home + " - " + adManager.getCountryName(leagueInfo.away) + " - " + getResources().getString(R.string.season) + " " + leagueInfo.score;
                    deepLinkAction = new AppIndexAction();
                    // The action title and the index name use the shorter description, while the
                    // index description gets the longer text that includes the season.
                    deepLinkAction.title = description;
                    deepLinkAction.url = uri.toString();

                    deepLinkData = new AppIndexObject();
                    deepLinkData.description = title;
                    deepLinkData.name  = description;
                    deepLinkData.url = uri.toString();

                    if (indexingListener != null) {
                        indexingListener.onComplete(this);
                    }
                } catch (Exception e) {
                    Log.e(logTag6, "error indexable " + e.getMessage());
                }
            }

            // Tournaments that are present but have no players still count as a load error.
            if (players.size() == 0) {
                loadError();
                return;
            }

            adapter = new PlayerStatsAdapter((FootballActivity) getActivity(), players);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Called after the new adapter is attached so the list has rows to scroll to.
            restoreScrollPosition();

            progressView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            loadError();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FootballActivity activity = (FootballActivity) getActivity();
        if (players == null || players.size() == 0) {
            return;
        }
        if (!(players.get(position) instanceof PlayerStat)) {
            return;
        }
        PlayerStat player = (PlayerStat) players.get(position);

        if (player.id == null) {
            return;
        }
        activity.showPlayerInfo(player.id, player.name);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load; reload runs the same path, which resets players before fetching again.
        refreshViews();
    }

    @Override
    public void reload() {
        refreshViews();
    }
}
