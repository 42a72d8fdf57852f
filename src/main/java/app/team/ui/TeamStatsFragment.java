/*
 * Shows head-to-head summary figures for teamId and otherTeamId as a sticky-header list of
 * MatchResult rows. refreshViews requests the same h2h JSON object as the history list; onLoaded
 * turns the "stats" object into seven win, loss and draw rows and the "goals" object into six
 * scored and conceded rows, then installs an H2hStatsAdapter and swaps the progress view for the
 * list. Each row reuses MatchResult fields: title holds the scope label, subtitle the local team's
 * value, author the visitor team's value, date the measure label, and minutes a group code.
 * refresh() throttles reloads to one per second and keeps the scroll position.
 */
package app.team.ui;

import app.adapter.H2hStatsAdapter;
import app.fixtures.MatchResult;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.football.fragments.BaseStickyListFragment;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import org.json.JSONObject;

import callbacks.DataChangeListener;
import callbacks.FragmentCallback;
import callbacks.Refreshable;
import callbacks.ResponseListener;

import app.loader.JsonLoader;

public class TeamStatsFragment extends BaseStickyListFragment implements Refreshable, AdapterView.OnItemClickListener, ResponseListener, DataChangeListener {

    /**
     * Log tag used when parsing fails.
     */
    private String tag = "ListTeamFragment";
    String teamId;

    String otherTeamId;

    ArrayList rows = new ArrayList<>();

    FragmentCallback listener;

    /**
     * Null until the first response; only onLoaded reads or writes it.
     */
    ArrayList items;

    /**
     * Zero means no refresh has run yet, so the first refresh() always proceeds.
     */
    long lastRefreshMillis = 0;

    /**
     * override refresh
     */
    @Override
    protected boolean refreshViews() {
        // When the base class declines, no request goes out and the current adapter stays.
        if (!super.refreshViews()) return false;

        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);

        listView.setOnItemClickListener(this);
        // The list is not clickable and onItemClick does nothing, so rows are display only.
        listView.setClickable(false);
        listView.setFastScrollEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("fastscroll_enabled", true));
        // For teamId "12" and otherTeamId "34" this requests dataHost +
        // "/footapi/h2h/12_34.json?lang=" followed by the app's country code.
        String url = FootballActivity.dataHost + "/footapi/h2h/" + teamId + "_" + otherTeamId + ".json?lang=" + FootballApplication.getInstance().countryCode;

        new JsonLoader().loadObject(url, this, getActivity(), true);

        return true;
    }

    /**
     * parse result
     */
    @Override
    public void onLoaded(JSONObject result) {
        // A response after the view is gone is dropped before items is touched.
        if (getView() == null) return;
        // Each response builds its own list, so overlapping requests do not append to one list.
        items = new ArrayList<>();
        try {
            // The stats and goals sections are each optional, but they share one try block, so a
            // failure in stats also skips goals.
            if (result.has("stats")) {
                JSONObject dataobj = result.getJSONObject("stats");

                {
                    MatchResult g = new MatchResult();
                    // The chained assignment also sets date, which is overwritten a few lines
                    // later, so only title keeps the scope label.
                    g.title = g.date = getResources().getString(R.string.total);
                    // getString throws when a key is missing and the outer catch ends parsing; for
                    // example, a missing "home_localteam_won" leaves only the total wins row to be
                    // shown.
                    g.subtitle = dataobj.getString("total_localteam_won");
                    g.author = dataobj.getString("total_visitorteam_won");
                    g.date = getResources().getString(R.string.table_wins_full);
                    items.add(g);
                }
                {
                    MatchResult g = new MatchResult();
                    g.title = g.date = getResources().getString(R.string.home);
                    g.subtitle = dataobj.getString("home_localteam_won");
                    g.author = dataobj.getString("home_visitorteam_won");
                    g.date = getResources().getString(R.string.table_wins_full);
                    items.add(g);
                }
                {
                    MatchResult g = new MatchResult();
                    g.title = g.date = getResources().getString(R.string.away);
                    g.subtitle = dataobj.getString("away_localteam_won");
                    g.author = dataobj.getString("away_visitorteam_won");
                    g.date = getResources().getString(R.string.table_wins_full);
                    items.add(g);
                }
                // lost
                {
                    // Loss rows cover home and away only, set finished and use group code 1;
                    // minutes is left unset on the win rows.
                    MatchResult g = new MatchResult();
                    g.title = g.date = getResources().getString(R.string.home);
                    g.finished = true;
                    g.subtitle = dataobj.getString("home_localteam_lost");
                    g.author = dataobj.getString("home_visitorteam_lost");
                    g.date = getResources().getString(R.string.table_lost_full);
                    g.minutes = 1;
                    items.add(g);
                }
                {
                    MatchResult g = new MatchResult();
                    g.title = g.date = getResources().getString(R.string.away);
                    g.finished = true;
                    g.subtitle = dataobj.getString("away_localteam_lost");
                    g.author = dataobj.getString("away_visitorteam_lost");
                    g.date = getResources().getString(R.string.table_lost_full);
                    g.minutes = 1;
                    items.add(g);
                }
                // draw
                {
                    // Draw rows cover home and away only, use group code 2 and leave finished
                    // unset.
                    MatchResult g = new MatchResult();
                    g.title = g.date = getResources().getString(R.string.home);
                    g.subtitle = dataobj.getString("home_localteam_draw");
                    g.author = dataobj.getString("home_visitorteam_draw");
                    g.minutes = 2;
                    g.date = getResources().getString(R.string.table_draw_full);
                    items.add(g);
                }
                {
                    MatchResult g = new MatchResult();
                    g.title = g.date = getResources().getString(R.string.away);
                    g.subtitle = dataobj.getString("away_localteam_draw");
                    g.author = dataobj.getString("away_visitorteam_draw");
                    g.date = getResources().getString(R.string.table_draw_full);
                    g.minutes = 2;
                    items.add(g);
                }

            }
            if (result.has("goals")) {
                JSONObject dataobj = result.getJSONObject("goals");
                // scored
                {
                    // Scored rows use group code 3 and include a total row, so the goals section
                    // yields six rows against seven from stats.
                    MatchResult g = new MatchResult();
                    g.title = g.date = getResources().getString(R.string.total);
                    g.subtitle = dataobj.getString("total_localteam_scored");
                    g.author = dataobj.getString("total_visitorteam_scored");
                    g.date = getResources().getString(R.string.table_goalsfor_full);
                    g.minutes = 3;
                    items.add(g);
                }
                {
                    MatchResult g = new MatchResult();
                    g.title = g.date = getResources().getString(R.string.home);
                    g.subtitle = dataobj.getString("home_localteam_scored");
                    g.author = dataobj.getString("home_visitorteam_scored");
                    g.date = getResources().getString(R.string.table_goalsfor_full);
                    g.minutes = 3;
                    items.add(g);
                }
                {
                    MatchResult g = new MatchResult();
                    g.title = g.date = getResources().getString(R.string.away);
                    g.subtitle = dataobj.getString("away_localteam_scored");
                    g.author = dataobj.getString("away_visitorteam_scored");
                    g.date = getResources().getString(R.string.table_goalsfor_full);
                    g.minutes = 3;
                    items.add(g);
                }
                // conceded
                {
                    // Conceded rows set finished and use group code 4.
                    MatchResult g = new MatchResult();
                    g.finished = true;
                    g.title = g.date = getResources().getString(R.string.total);
                    g.subtitle = dataobj.getString("total_localteam_conceded");
                    g.author = dataobj.getString("total_visitorteam_conceded");
                    g.date = getResources().getString(R.string.table_goalsagainst_full);
                    g.minutes = 4;
                    items.add(g);
                }
                {
                    MatchResult g = new MatchResult();
                    g.finished = true;
                    g.title = g.date = getResources().getString(R.string.home);
                    g.subtitle = dataobj.getString("home_localteam_conceded");
                    g.author = dataobj.getString("home_visitorteam_conceded");
                    g.date = getResources().getString(R.string.table_goalsagainst_full);
                    g.minutes = 4;
                    items.add(g);
                }
                {
                    MatchResult g = new MatchResult();
                    g.finished = true;
                    g.title = g.date = getResources().getString(R.string.away);
                    g.subtitle = dataobj.getString("away_localteam_conceded");
                    g.author = dataobj.getString("away_visitorteam_conceded");
                    g.date = getResources().getString(R.string.table_goalsagainst_full);
                    g.minutes = 4;
                    items.add(g);
                }
            }
        } catch (Exception e) {
            // Logs only the exception message; any rows added before the failure are still shown
            // below.
            Log.e(tag, "error team info screen " + e.getMessage());
            e.printStackTrace();
            loadError();
        }
        // The adapter is built even after an error or when neither section is present, in which
        // case the list is empty.
        H2hStatsAdapter adapter = new H2hStatsAdapter((FootballActivity) getActivity(), items);
        listView.setAdapter(adapter);

        // Restores the scroll position saved in refresh() before the reload.
        restoreScrollPosition();

        progressView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListener(FragmentCallback listener) {
        // Stored only; nothing in this class calls it.
        this.listener = listener;
    }

    /**
     * refresh
     */
    @Override
    public void refresh() {
        if (getView() == null) return;
        // Ignored when less than 1000 ms have passed since the previous stamp, which is taken
        // after refreshViews has sent the request, so onLoaded may still be pending.
        if ((lastRefreshMillis != 0) && (System.currentTimeMillis() - lastRefreshMillis < 1000)) return;

        progressView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // Saved before the request so onLoaded can restore it on the new adapter.
        saveScrollPosition();
        refreshViews();

        lastRefreshMillis = System.currentTimeMillis();

    }

    /**
     * when create parse data
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, outside refresh(), so it is not throttled and stamps no time.
        refreshViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickylistview, container, false);
        return view;
    }

    /**
     * Left empty: taps on stats rows have no action.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {

    }
}
