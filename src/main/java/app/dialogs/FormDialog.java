/*
 * Shows the recent form of both teams in a match as a single list. Each team gets a header row (a
 * PlayerProfile holding the team name and its shape), followed by one MatchInfo row per past
 * fixture that has an id. The rows are built from match.homeShapeFixtures and
 * match.awayShapeFixtures in populateList, which runs from onActivityCreated. Tapping a MatchInfo
 * row asks the hosting FootballActivity to show that match and closes the dialog; tapping a header
 * does nothing. Dismissing the dialog clears match.
 */
package app.dialogs;

import app.fixtures.MatchInfo;
import app.fixtures.PlayerProfile;
import app.match.ui.MatchInfoAdapter;
import app.util.ItemClickSupport;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormDialog extends DialogFragment {
    protected String TAG = "DialogFormFragment";
    protected RecyclerView recyclerView;
    protected LinearLayout progressBar;
    /**
     * A raw list that mixes PlayerProfile headers and MatchInfo rows. The click handler uses the
     * adapter position as an index into it and tells the two types apart with instanceof.
     */
    private ArrayList items = new ArrayList();
    /**
     * Set by newInstance and cleared in onDismiss. populateList builds nothing while it is null.
     */
    public MatchInfo match;

    public static FormDialog newInstance(MatchInfo item) {
        FormDialog dialogFragment = new FormDialog();
        dialogFragment.match = item;
        return dialogFragment;
    }

    protected void populateList() {
        // The method returns before touching any view when there is no view or no match, so the
        // progress bar stays as inflated.
        if (getView() == null || match == null) return;

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerlist);
        progressBar = (LinearLayout) getView().findViewById(R.id.progressbar);

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The adapter is built over items before any rows are added, and the rows added below are
        // what it displays once attached at the end.
        MatchInfoAdapter adapter = new MatchInfoAdapter((FootballActivity) getActivity(), items);

        // The home header goes first. For two home fixtures and three away fixtures, all with ids,
        // the list holds seven items, with headers at positions 0 and 3.
        app.fixtures.PlayerProfile fixture = new app.fixtures.PlayerProfile();
        fixture.name = match.homeTeam;
        fixture.description = match.homeShape;
        items.add(fixture);

        JSONArray array = match.homeShapeFixtures;
        for (int i = 0; i < array.length(); i++) {
            try {
                MatchInfo player = new MatchInfo();
                JSONObject jsonObject = array.getJSONObject(i);
                // Each fixture is parsed inside one try. If any required key (localteam,
                // visitorteam, the gs ids, leaguename, scoretime or date) is missing, the whole
                // row is dropped silently.
                player.homeTeam = jsonObject.get("localteam").toString();
                player.awayTeam = jsonObject.get("visitorteam").toString();
                player.homeGsId = jsonObject.getString("gs_localteamid");
                player.awayGsId = jsonObject.getString("gs_visitorteamid");
                player.leagueName = jsonObject.getString("leaguename");

                // Plain team ids are optional, but once localteamid is present, a missing
                // visitorteamid throws and drops the row.
                if (jsonObject.has("localteamid")) {
                    player.homeTeamId = jsonObject.getString("localteamid");
                    player.awayTeamId = jsonObject.getString("visitorteamid");
                }
                // Penalty scores have their own try, so a bad penalty value leaves those fields
                // unset without losing the row.
                if (jsonObject.has("penaltyLocalTeam")) {
                    try {
                        player.penaltyHome = jsonObject.getString("penaltyLocalTeam");
                        if (jsonObject.has("penaltyVisitorTeam") ) {
                            player.penaltyAway = jsonObject.getString("penaltyVisitorTeam");
                        }
                    }
                    catch (Exception e) {

                    }
                }
                player.scoreTime = array.getJSONObject(i).get("scoretime").toString();
                // When there is no time key, scoretime is used as the time as well.
                if (!array.getJSONObject(i).has("time")) {
                    player.time = array.getJSONObject(i).get("scoretime").toString();
                } else {
                    player.time = array.getJSONObject(i).get("time").toString();
                }
                player.date = array.getJSONObject(i).getString("date");
                // liveMinute is given the hash code of the date string, not a minute value.
                player.liveMinute = player.date.hashCode();
                // A fixture without an id is parsed but never added, so every MatchInfo row in the
                // list has a matchId to open.
                if (array.getJSONObject(i).has("id")) {
                    player.matchId = array.getJSONObject(i).get("id").toString();

                    try {
                        // A fixture that has an id but no status is still shown, with status set
                        // to "x".
                        player.status = array.getJSONObject(i).get("status").toString();
                    } catch (Exception e) {
                        player.status = "x";
                    }

                    items.add(player);
                }
            } catch (Exception e) {
            }
        }

        // The away header follows all home rows and is added even when none of the home fixtures
        // survived parsing.
        fixture = new app.fixtures.PlayerProfile();
        fixture.name = match.awayTeam;
        fixture.description = match.awayShape;
        items.add(fixture);

        // The away fixtures are parsed with exactly the same rules as the home loop above.
        array = match.awayShapeFixtures;
        for (int i = 0; i < array.length(); i++) {
            try {
                MatchInfo player = new MatchInfo();
                JSONObject jsonObject = array.getJSONObject(i);
                player.homeTeam = jsonObject.get("localteam").toString();
                player.awayTeam = jsonObject.get("visitorteam").toString();
                player.homeGsId = jsonObject.getString("gs_localteamid");
                player.awayGsId = jsonObject.getString("gs_visitorteamid");
                player.leagueName = jsonObject.getString("leaguename");

                if (jsonObject.has("localteamid")) {
                    player.homeTeamId = jsonObject.getString("localteamid");
                    player.awayTeamId = jsonObject.getString("visitorteamid");
                }
                if (jsonObject.has("penaltyLocalTeam")) {
                    try {
                        player.penaltyHome = jsonObject.getString("penaltyLocalTeam");
                        if (jsonObject.has("penaltyVisitorTeam") ) {
                            player.penaltyAway = jsonObject.getString("penaltyVisitorTeam");
                        }
                    }
                    catch (Exception e) {

                    }
                }
                player.scoreTime = array.getJSONObject(i).get("scoretime").toString();
                if (!array.getJSONObject(i).has("time")) {
                    player.time = array.getJSONObject(i).get("scoretime").toString();
                } else {
                    player.time = array.getJSONObject(i).get("time").toString();
                }
                player.date = array.getJSONObject(i).getString("date");
                player.liveMinute = player.date.hashCode();
                if (array.getJSONObject(i).has("id")) {
                    player.matchId = array.getJSONObject(i).get("id").toString();
                    try {
                        player.status = array.getJSONObject(i).get("status").toString();
                    } catch (Exception e) {
                        player.status = "x";
                    }

                    items.add(player);
                }
            } catch (Exception e) {
            }
        }

        // Attaching the adapter at the end shows the headers and rows collected in items.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        populateList();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_recyclerview, null);

        // create recyclerview
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // open the clicked match
        ItemClickSupport.attach(recyclerView).setItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // Header rows are PlayerProfile, so clicking one neither navigates nor dismisses.
                if (items.get(position) instanceof MatchInfo) {
                    ((FootballActivity) getActivity()).showMatchInfo(((MatchInfo) items.get(position)).matchId);
                    dismiss();
                }
            }
        });

        // click close button
        ((Button)rootView.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropping the match on dismiss means a later populateList call on this instance returns
        // without building rows.
        match = null;
        super.onDismiss(dialog);
    }

    public void onResume() {
        super.onResume();
    }
}
