/*
 * Lists a team's incoming and outgoing transfers. onDataLoaded reads the "in" and "out" arrays of
 * the "transfers" object into Transfer objects with direction 0 and 1, and binds them through
 * TransferAdapter. onItemClick opens the player page for a clicked transfer that has an id.
 * Optional fields become empty strings through getStringOrEmpty. refreshViews, called from
 * onActivityCreated, sets up the list beforehand.
 */
package app.teamui;

import app.fixtures.Transfer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.football.fragments.BaseStickyListFragment;

import com.melvibex.football.base.application.FootballActivity;

import adapters.TransferAdapter;

import callbacks.DataAware;

public class TeamTransfersFragment extends BaseStickyListFragment implements DataAware, AdapterView.OnItemClickListener {

    private String tag = "ListTeamTransfersFragment";
    /**
     * Incoming transfers come first, then outgoing ones; onItemClick relies on this order matching
     * the rows.
     */
    private ArrayList transfers;

    /**
     * Returns "" for an absent key, so a missing optional field never aborts a transfer; a present
     * key is read with getString.
     */
    private String getStringOrEmpty(JSONObject object, String key) throws JSONException {
        if (object.has(key)) {
            return object.getString(key);
        } else {
            return "";
        }
    }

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
            transfers = new ArrayList();
            String teamId;
            // The id_gs id is used whenever the key exists, even if its value is empty; otherwise
            // id_sw must exist, or the load goes to loadError.
            if (data.has("id_gs")) {
                teamId = data.getString("id_gs");
            } else {
                teamId = data.getString("id_sw");
            }
            if (data.has("transfers")) {
                JSONObject transfersObj = data.getJSONObject("transfers");
                // Once "transfers" is present, both "in" and "out" arrays are required; a missing
                // one throws and the whole list falls to loadError.
                JSONArray inArr = transfersObj.getJSONArray("in");
                for (int index = 0; index < inArr.length(); index++) {
                    // Each transfer has its own try; a malformed entry is skipped silently.
                    try {
                        Transfer transfer = new Transfer();
                        transfer.direction = 0; // in
                        transfer.teamId = teamId;
                        JSONObject jsonObject = inArr.getJSONObject(index);
                        transfer.name = getStringOrEmpty(jsonObject, "name");
                        transfer.type = getStringOrEmpty(jsonObject, "type");
                        transfer.position = getStringOrEmpty(jsonObject, "position");
                        transfer.from = getStringOrEmpty(jsonObject, "from");
                        // This replaces the team id set above with the entry's own "teamid", or ""
                        // when that key is absent.
                        transfer.teamId = getStringOrEmpty(jsonObject, "teamid");
                        transfer.id = getStringOrEmpty(jsonObject, "id");
                        transfer.date = getStringOrEmpty(jsonObject, "date");
                        transfers.add(transfer);
                    } catch (Exception ee) {
                    }
                }
                // Outgoing entries record "to" where incoming ones record "from"; the remaining
                // fields are read the same way.
                JSONArray outArr = transfersObj.getJSONArray("out");
                for (int index = 0; index < outArr.length(); index++) {
                    try {
                        Transfer transfer = new Transfer();
                        transfer.direction = 1; // out
                        transfer.teamId = teamId;
                        JSONObject jsonObject = outArr.getJSONObject(index);
                        transfer.name = getStringOrEmpty(jsonObject, "name");
                        transfer.type = getStringOrEmpty(jsonObject, "type");
                        transfer.position = getStringOrEmpty(jsonObject, "position");
                        transfer.to = getStringOrEmpty(jsonObject, "to");
                        transfer.teamId = getStringOrEmpty(jsonObject, "teamid");
                        transfer.id = getStringOrEmpty(jsonObject, "id");
                        transfer.date = getStringOrEmpty(jsonObject, "date");
                        transfers.add(transfer);
                    } catch (Exception ee) {
                    }
                }
            }
            // The adapter receives all incoming transfers followed by all outgoing ones.
            TransferAdapter adapter = new TransferAdapter((FootballActivity) getActivity(), transfers);
            listView.setAdapter(adapter);
            progressView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            restoreScrollPosition();
        } catch (Exception ee) {
            // Failures outside the per-transfer tries show the load error instead of the list.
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
        if (transfers.get(position) instanceof Transfer) {
            // on player
            Transfer entry = (Transfer) transfers.get(position);
            // A missing id becomes "" through getStringOrEmpty, so clicks on such transfers do
            // nothing; only a non-empty id opens the player page.
            if (entry.id != null && !TextUtils.isEmpty(entry.id)) {
                activity.showPlayerInfo(entry.id, entry.name);
            }
        }
    }
}
