/*
 * Shows the head-to-head match history of teamId against otherTeamId in a sticky-header list.
 * refreshViews configures the list and requests a JSON object; onLoaded later turns its
 * "history_matches" array into MatchInfo rows, installs a TeamPageAdapter over items and swaps the
 * progress view for the list. refresh() adds a one-second throttle and saves the scroll position
 * that onLoaded restores, while onActivityCreated and reload() call refreshViews directly.
 */
package app.team.ui;

import app.adapter.TeamPageAdapter;
import app.fixtures.MatchInfo;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.football.fragments.BaseStickyListFragment;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import callbacks.DataChangeListener;
import callbacks.ErrorHandler;
import callbacks.FragmentCallback;
import callbacks.Refreshable;
import callbacks.ResponseListener;

import app.loader.JsonLoader;

public class TeamHistoryFragment extends BaseStickyListFragment implements Refreshable, AdapterView.OnItemClickListener, ResponseListener, ErrorHandler, DataChangeListener {


    private String tag = "ListTeamFragment";
    String teamId;

    String otherTeamId;

    ArrayList rows = new ArrayList<>();

    FragmentCallback listener;

    /**
     * Replaced on each request and filled by onLoaded; onItemClick indexes it with adapter
     * positions, so it must stay the list the adapter was built from.
     */
    ArrayList items;
    /**
     * Zero means no refresh has run yet, so the first refresh() is never throttled.
     */
    long lastRefreshMillis = 0;

    /**
     * refresh views
     */
    @Override
    protected boolean refreshViews() {
        // When the base class declines, no request is sent and items keeps its previous rows.
        if (!super.refreshViews()) return false;

        // A new list is created for each request, so onLoaded() fills it without keeping old
        // rows.
        items = new ArrayList<>();

        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);

        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("fastscroll_enabled", true));

        // With teamId "12" and otherTeamId "34" the path ends in /footapi/h2h/12_34.json?lang=
        // followed by the app's country code.
        String url = FootballActivity.dataHost + "/footapi/h2h/" + teamId + "_" + otherTeamId + ".json?lang=" + FootballApplication.getInstance().countryCode;
        new JsonLoader().loadObject(url, this, getActivity(), true);

        return true;
    }

    /**
     * parse json object
     */
    @Override
    public void onLoaded(JSONObject result) {
        // A response arriving after the view is gone is dropped.
        if (getView() == null) return;
        try {
            if (result.has("history_matches")) {
                JSONArray dataobj = result.getJSONArray("history_matches");

                ArrayList dateList = new ArrayList();
                int i = 0;

                // An empty array reports an error but still falls through to install an adapter
                // over an empty list.
                if (dataobj.length() == 0) {
                    loadError();
                }

                for (int y = 0; y < dataobj.length(); y++) {

                    // A bad entry is skipped silently and the loop carries on with the next one.
                    try {
                        JSONObject jsongoal = dataobj.getJSONObject(y);

                        MatchInfo g = new MatchInfo();
                        g.parseJson(jsongoal);
                        String year = g.getYear(g.date);

                        // i counts the distinct years met so far, not the position of the row's
                        // own year: years 2021, 2021, 2019, 2021 give flags 1, 1, 2, 2.
                        if (!dateList.contains(year)) {
                            i++;
                            dateList.add(year);
                        }
                        g.extraFlag = i;
                        items.add(g);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rows parsed before the failure stay in items and are still shown below.
            loadError();
        }
        TeamPageAdapter adapter = new TeamPageAdapter((FootballActivity) getActivity(), items);
        listView.setAdapter(adapter);

        restoreScrollPosition();

        progressView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * set listener
     */
    @Override
    public void setListener(FragmentCallback listener) {
        this.listener = listener;
    }

    /**
     * refresh
     */
    @Override
    public void refresh() {
        if (getView() == null) return;
        // A call within 1000 ms of the last stamp is ignored; the stamp is taken after
        // refreshViews returns.
        if ((lastRefreshMillis != 0) && (System.currentTimeMillis() - lastRefreshMillis < 1000)) return;

        progressView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        saveScrollPosition();
        refreshViews();

        lastRefreshMillis = System.currentTimeMillis();

    }

    /**
     * activity created
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshViews();
    }

    /**
     * on create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickylistview, container, false);
        return view;
    }

    /**
     * item clicked
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
        if (items.get(position) instanceof MatchInfo) {
            MatchInfo d = (MatchInfo) items.get(position);
            // Matches without a match file do not respond to clicks.
            if (!d.hasMatchFile) return;

            ((FootballActivity) getActivity()).showMatchInfo(d.matchId);
        }
    }

    /**
     * reload the data
     */
    @Override
    public void reload() {
        // Skips the throttle and does not show the progress view.
        refreshViews();
    }
}
