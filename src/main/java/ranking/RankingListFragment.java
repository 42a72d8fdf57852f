/*
 * Loads one year's ranking as a JSON array and shows it in a sticky-header list. onActivityCreated
 * calls refreshViews, which resets the rankings list, sets up the list view and starts the load.
 * onLoaded turns each entry into a MatchDetails row, binds a RankingAdapter, fills the
 * app-indexing data and notifies the indexing listener. onItemClick reads rows by position from
 * the same rankings list. Failures go through loadError, which does nothing once the view is gone.
 */
package ranking;

import callbacks.ArrayLoadListener;
import app.fixtures.MatchDetails;
import app.football.fragments.IndexableStickyListFragment;
import indexing.AppIndexAction;
import indexing.AppIndexObject;
import app.loader.JsonLoader;
import app.util.AdManager;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.ranking.RankingAdapter;

public class RankingListFragment extends IndexableStickyListFragment implements AdapterView.OnItemClickListener, ArrayLoadListener {
    /**
     * Raw list that holds one MatchDetails per ranking entry. It is created in refreshViews,
     * filled in onLoaded and indexed by list position in onItemClick.
     */
    private ArrayList            rankings;
    private String               tag = "ListRankingFragment";

    @Override
    protected String getNoDataMessage() {
        return
                getActivity().getResources().getString(R.string.no_data);
    }

    @Override
    protected boolean refreshViews() {
        if (super.refreshViews()) {
            // A fresh list on each refresh keeps a reload from appending a second copy of the
            // rows.
            rankings = new ArrayList();
            listView.setDrawingListUnderStickyHeader(true);
            listView.setAreHeadersSticky(true);
            listView.setOnItemClickListener(this);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Fast scroll stays on unless the preference has been stored as false.
            listView.setFastScrollEnabled(defaultSharedPreferences.getBoolean("fastscroll_enabled", true));
            String string = getArguments().getString("year");
            // The year argument goes straight into the file name and the country code selects the
            // language. The result arrives in onLoaded.
            new JsonLoader().loadArray(FootballActivity.dataHost + "/footapi/rankings/ranking_fifa_" + string + ".json?lang=" + FootballApplication.getInstance().countryCode, this, getActivity(), true);
            return true;
        }

        return false;
    }

    @Override
    public void onLoaded(JSONArray array) {
        // The load can finish after the view is destroyed, so this returns before findViewById
        // would be called on a null view.
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // A null array means the load failed.
        if (array == null) {
            loadError();
        } else {
            try {
                AdManager     instance = AdManager.getInstance();
                for (int i = 0; i < array.length(); i++) {
                    MatchDetails fetchDetails = new MatchDetails();
                    JSONObject   jSONObject  = array.getJSONObject(i);
                    // The MatchDetails fields hold ranking data: id_gs in homeTeam, id_sw in
                    // awayTeam, the country name in venue, points in date and position in referee.
                    fetchDetails.homeTeam  = jSONObject.getString("id_gs");
                    fetchDetails.awayTeam  = jSONObject.getString("id_sw");
                    // The team code is turned into a country name through AdManager.
                    fetchDetails.venue     = instance.getCountryName(jSONObject.getString("team"));
                    fetchDetails.date      = jSONObject.getString("points");
                    fetchDetails.referee   = jSONObject.getString("position");
                    fetchDetails.attendance = 0;
                    rankings.add(fetchDetails);
                }

                // The adapter is bound only after the loop finishes. If a bad entry throws, no
                // adapter is set and the outer catch reports the error.
                RankingAdapter rankingAdapter = new RankingAdapter((FootballActivity) getActivity(), rankings);
                listView.setAdapter(rankingAdapter);
                rankingAdapter.notifyDataSetChanged();

                // App indexing data for this ranking year
                try {
                    Uri   parse = Uri.parse("https://football-app.example/ranking/" + getArguments().getString("year"));
                    String title = getResources().getString(R.string.app_logo_name) + " - " + getResources().getString(R.string.world_ranking_list) + " - " + getArguments().getString("year");
                    this.deepLinkAction = new AppIndexAction();
                    this.deepLinkAction.title = title;
                    this.deepLinkAction.url = parse.toString();
                    this.deepLinkData = new AppIndexObject();
                    this.deepLinkData.description = title;
                    this.deepLinkData.name = title;
                    this.deepLinkData.url = parse.toString();
                    // The indexing listener may not be set, so it is notified only when present.
                    if (this.indexingListener != null) {
                        this.indexingListener.onComplete(this);
                    }

                } catch (Exception e) {
                    Log.e(this.tag, "error indexing " + e.getMessage());
                }
                // This runs after the adapter is set, so the saved position applies to a filled
                // list. An indexing failure is only logged and still reaches this step.
                restoreScrollPosition();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                loadError();
            }
        }
    }

    @Override
    public void loadError() {
        if (getView() == null) {
            return;
        }
        super.loadError();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Loading starts once the activity exists, because refreshViews needs getActivity and
        // getArguments.
        refreshViews();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int pos, long l) {
        FootballActivity fotballActivity = (FootballActivity) getActivity();
        if (!(rankings.get(pos) instanceof MatchDetails)) {
            return;
        }
        MatchDetails fetchDetails = (MatchDetails) rankings.get(pos);
        // Team info opens only when id_gs was read, so homeTeam is non-null, and id_sw is not
        // empty.
        if (fetchDetails.homeTeam != null && !TextUtils.isEmpty(fetchDetails.awayTeam)) {
            fotballActivity.showTeamInfo(fetchDetails.homeTeam, fetchDetails.awayTeam);
        }
    }
}
