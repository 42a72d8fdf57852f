/*
 * Shows the leagues of one country as a list and opens a league's menu when a row is tapped. Once
 * the view exists, setupList wires the list and calls loadLeagues, which asks JsonLoader for a
 * feed built from the "country" argument. JsonLoader later hands the result to onLoaded. onLoaded
 * turns each entry into a TeamProfile, stores the list in leagues, installs a new adapter and
 * publishes app-indexing data. onItemClick reads back from the same leagues list, so its positions
 * match the rows the adapter shows.
 */
package app.leagues;

import app.fixtures.TeamProfile;
import app.fixtures.TextItem;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.util.AdManager;
import app.util.ApiUrls;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import indexing.AppIndexAction;
import indexing.AppIndexObject;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import league.LeagueListAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import app.football.fragments.IndexableBaseListFragment;

import app.loader.JsonLoader;

import callbacks.ArrayLoadListener;

public class CountryLeaguesFragment extends IndexableBaseListFragment implements AdapterView.OnItemClickListener, ArrayLoadListener {
    /**
     * Holds the rows last shown. It is replaced wholesale in onLoaded, so onItemClick always
     * indexes the list behind the current adapter.
     */
    ArrayList leagues;
    LeagueListAdapter adapter;
    private String tag9 = "ListCountryLeaguesFragment";

    public CountryLeaguesFragment() {
    }


    private void setupList() {
        // When isRefreshEnabled() is false, nothing is wired and no load starts, so the list stays
        // empty.
        if (!isRefreshEnabled()) {
            return;
        }

        if (leagues == null) {
            leagues = new ArrayList();
        }
        getListView().setOnItemClickListener(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Fast scrolling follows the user's preference and is on when the preference was never
        // set.
        getListView().setFastScrollEnabled(sharedPref.getBoolean("fastscroll_enabled", true));

        loadLeagues();
    }

    public void loadLeagues() {
        // Spaces are removed from the country argument, so "San Marino" becomes "SanMarino.json"
        // in the feed name.
        String url2 = getArguments().get("country").toString().replace(" ", "") + ".json";

        String url = FootballActivity.dataHost + "/footapi/fixtures/feed_leagues_country_" + url2 + "?lang=" + FootballApplication.getInstance().countryCode;
        // Passes this fragment as the ArrayLoadListener, so the result arrives through onLoaded.
        new JsonLoader().loadArrayWithTtl(url, this, getActivity(), true, ApiUrls.syncIntervalMs);
    }

    @Override
    public void onLoaded(final JSONArray leaguesArray) {
        // The callback can arrive after the view is gone, and then there is nothing to fill.
        if (getView() == null) return;

        // A null array is treated as a failed load.
        if (leaguesArray == null) {
            loadError();
            return;
        }

        View pb = getView().findViewById(R.id.progressbar);
        pb.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);

        try {

            ArrayList<Object> items = new ArrayList<Object>();
            TextItem textItem = new TextItem();
            textItem.setName(getArguments().get("title").toString());
            textItem.setText(getArguments().get("title").toString());
            textItem.selected = true;
            FootballActivity activity = (FootballActivity) getActivity();

            items.clear();

            String temp = "";
            for (int i = 0; i < leaguesArray.length(); i++) {
                TeamProfile item = new TeamProfile();
                // Each entry needs "leagueName" and "key". A missing one throws JSONException,
                // which ends the whole fill in loadError.
                item.shortName = leaguesArray.getJSONObject(i).get("leagueName").toString();
                item.name = getArguments().getString("country");
                item.logo = leaguesArray.getJSONObject(i).get("key").toString();
                items.add(item);
                // Builds a description like "Premier League, Championship, " with a trailing
                // separator, used as the index description below.
                temp += item.shortName + ", ";
            }

            leagues = items;

            // The adapter is rebuilt on each fill; the scroll position is restored only on the
            // first fill.
            boolean firstFill = getListAdapter() == null;
            adapter = new LeagueListAdapter(getActivity(), items);
            setListAdapter(adapter);
            if (firstFill) {
                restoreScrollPosition();
            }

            // App indexing data for this country's league list; failures are only logged
            try {
                AdManager adManager = new AdManager();
                Uri uri = Uri.parse(FootballActivity.indexHost + "leagues/" + getArguments().getString("country").toString().replace(" ", ""));
                String title = getArguments().getString("country").toString() + " - " + getResources().getString(R.string.leagues)+" / "+getResources().getString(R.string.selectcompetition);
                String description = getArguments().getString("country").toString() + " - " + temp;
                deepLinkAction = new AppIndexAction();
                deepLinkAction.title = title;
                deepLinkAction.url = uri.toString();
                deepLinkData = new AppIndexObject();
                deepLinkData.description = description;
                deepLinkData.name = title;
                deepLinkData.url = uri.toString();
                // The listener only receives this fragment after both deepLinkAction and
                // deepLinkData are set.
                if (this.indexingListener != null) {
                    this.indexingListener.onComplete(this);
                } else {
                    Log.e(tag9,"error no complete listener");
                }
            } catch (Exception ex) {
                Log.e(tag9,"error indexable " + ex.getMessage());
            }

        } catch (JSONException ex) {
            loadError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the R.id.progressbar view, which onLoaded hides once data
        // arrives.
        View v = inflater.inflate(R.layout.fragment_listview, container, false);
        return v;
    }


    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {
            if (leagues.get(position) instanceof TextItem) {
                FootballActivity activity = (FootballActivity) getActivity();
                activity.showStartMenu();
            } else {
                // Passes the country, the league name and the league key, as stored in onLoaded.
                final TeamProfile item = (TeamProfile) leagues.get(position);
                FootballActivity activity = (FootballActivity) getActivity();
                activity.showLeagueMenu(item.name, item.shortName, item.logo);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();


    }
}
