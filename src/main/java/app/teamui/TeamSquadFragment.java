/*
 * Shows a team's squad. onDataLoaded turns the "squad" array into Player objects, reverses their
 * order and binds them through SquadAdapter. onItemClick uses the same players list to open a
 * player's page. refreshViews, called from onActivityCreated, has to set up listView before data
 * arrives.
 */
package app.teamui;

import app.fixtures.Player;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import app.football.fragments.BaseStickyListFragment;

import com.melvibex.football.base.application.FootballActivity;

import adapters.SquadAdapter;

import callbacks.DataAware;

public class TeamSquadFragment extends BaseStickyListFragment implements DataAware, AdapterView.OnItemClickListener {

    /**
     * Log tag for this fragment; the error paths shown don't log.
     */
    private String tag = "ListTeamSquadFragment";
    /**
     * Null until the first onDataLoaded; replaced with a new list on every load and indexed
     * directly by onItemClick.
     */
    private ArrayList players;

    @Override
    protected boolean refreshViews() {
        if (!super.refreshViews()) return false;
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setOnItemClickListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Fast scrolling follows the user preference and defaults to on.
        boolean fastscroll = preferences.getBoolean("fastscroll_enabled", true);
        listView.setFastScrollEnabled(fastscroll);
        return true;
    }

    @Override
    public void onDataLoaded(JSONObject data) {
        // With no view, the payload is ignored.
        if (getView() == null) {
            return;
        }
        try {
            players = new ArrayList();
            if (data.has("squad")) {
                JSONArray squad = data.getJSONArray("squad");
                for (int index = 0; index < squad.length(); index++) {
                    JSONObject jsonObject = squad.getJSONObject(index);
                    // Each player has its own try: a player missing any of the read fields is
                    // skipped silently and the rest still load.
                    try {
                        Player player = new Player();
                        player.id = jsonObject.getString("id");
                        player.position = jsonObject.getString("position");
                        player.name = jsonObject.getString("name");
                        player.number = jsonObject.getString("number");
                        player.yellowCards = jsonObject.getString("yellowcards");
                        player.redCards = jsonObject.getString("redcards");
                        player.goals = jsonObject.getString("goals");
                        player.appearances = jsonObject.getString("appearences");
                        // Maps position codes G, A, D and M to indices 0 to 3; any other code
                        // leaves positionIndex as it was when the Player was built.
                        if (player.position.equals("G")) {
                            player.positionIndex = 0;
                        } else if (player.position.equals("A")) {
                            player.positionIndex = 1;
                        } else if (player.position.equals("D")) {
                            player.positionIndex = 2;
                        } else if (player.position.equals("M")) {
                            player.positionIndex = 3;
                        }
                        try {
                            // Encodes the position as ISO-8859-1 bytes and decodes those bytes as
                            // UTF-8. ASCII codes such as "G" come through unchanged. UTF-8 is
                            // always supported, so the empty catch is never reached in practice.
                            player.position = new String(player.position.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (UnsupportedEncodingException ux) {
                        }
                        players.add(player);

                    } catch (Exception ee) {
                    }
                }
            }
            // Rows are shown in reverse payload order; positionIndex does not affect ordering
            // here.
            Collections.reverse(players);

            SquadAdapter adapter = new SquadAdapter((FootballActivity) getActivity(), players);
            listView.setAdapter(adapter);
            progressView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Notifies the adapter, then restores the saved scroll position once the list is
            // visible.
            adapter.notifyDataSetChanged();
            restoreScrollPosition();
        } catch (Exception ee) {
            // Anything failing outside the per-player try, such as a malformed "squad" array,
            // shows the load error instead of the list.
            loadError();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshViews();
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        FootballActivity activity = (FootballActivity) getActivity();
        // The click position indexes players directly; only Player entries open a player page.
        if (players.get(position) instanceof Player) {
            // on player
            Player entry = (Player) players.get(position);
            activity.showPlayerInfo(entry.id, entry.name);
        }
    }
}
