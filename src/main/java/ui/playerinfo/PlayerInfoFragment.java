/*
 * Fetches one player's JSON through JsonLoader, with this fragment as the ResponseListener, and
 * turns it into two list items: a PlayerData passport row, then a PlayerCareer row that reuses the
 * passport's team. The first load runs from onActivityCreated through refreshViews. onLoaded then
 * fills the list, hides the progress view and shows the list.
 */
package ui.playerinfo;

import app.fixtures.PlayerCareer;
import app.fixtures.PlayerData;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import app.football.fragments.BaseStickyListFragment;
import app.loader.JsonLoader;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import callbacks.ResponseListener;

/**
 * Player screen: loads the player by the "id" argument and lists the passport and the career.
 */
public class PlayerInfoFragment extends BaseStickyListFragment implements ResponseListener {

    private String tag = "PlayerInfoFragment";

    @Override
    protected boolean refreshViews() {
        // Nothing is loaded when the base class refuses the refresh, and its false result is
        // passed up.
        if (!super.refreshViews()) return false;
        // For example, id "123" with countryCode "en" gives dataHost +
        // "/footapi/player/123.json?lang=en".
        String url = FootballActivity.dataHost + "/footapi/player/" + getArguments().getString("id") + ".json?lang=" + FootballApplication.getInstance().countryCode;
        new JsonLoader().loadObject(url, this, getActivity(), true);
        return true;
    }

    @Override
    public void onLoaded(JSONObject data) {
        // The response can arrive after the view has been destroyed, and in that case it is
        // dropped.
        if (getView() == null) return;
        ArrayList items = new ArrayList();
        try {
            PlayerData info = new PlayerData();
            // id and the four career counts use getString, which throws when a key is absent; the
            // other passport fields fall back to null.
            info.id = data.getString("id");
            info.age = data.optString("age", null);
            info.birthdate = data.optString("birthdate", null);
            info.nationality = data.optString("nationality", null);
            // country repeats nationality, but falls back to an empty string instead of null.
            info.country = data.optString("nationality", "");
            info.height = data.optString("height", null);
            info.weight = data.optString("weight", null);
            info.position = data.optString("position", null);
            info.team = data.optString("team", null);
            info.teamId = data.optString("teamid", null);
            items.add(info);

            PlayerCareer career = new PlayerCareer();
            // The career row gets sectionId 1 and takes its team and teamId from the passport row.
            career.sectionId = 1;
            career.team = info.team;
            career.teamId = info.teamId;
            career.lineups = data.getString("appearences");
            career.goals = data.getString("goals");
            career.yellowCards = data.getString("yellowcards");
            career.redCards = data.getString("redcards");
            items.add(career);
        } catch (Exception e) {
            // After a failure, the adapter below still receives whatever rows were added before
            // the throw, which may be none.
            Log.e(tag, "error " + e.getMessage());
            loadError();
        }
        listView.setAdapter(new PlayerInfoAdapter(getActivity(), items));
        progressView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshViews();
    }
}
