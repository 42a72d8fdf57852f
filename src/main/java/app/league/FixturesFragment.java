/*
 * Loads a league's fixture list as JSON and shows it in a sticky-header list, then builds
 * app-indexing data for the schedule. refreshViews builds a key from the arguments, requests the
 * fixtures URL through JsonLoader2 and passes this fragment as the callback. onLoaded parses the
 * reader with FixtureExtractor, fills or updates the adapter, and switches from the progress view
 * to the list. refresh sets forceReload, so the next load takes the loadJson path and does not
 * jump to the parser's index. onLoaded clears the flag again. setFixtureInfo and each successful
 * load rebuild the deep-link title and URL.
 */
package app.league;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.fixtures.Fixture;
import app.fixtures.LeagueInfo;
import app.fixtures.Standings;
import app.football.fragments.IndexableStickyListFragment;
import callbacks.ErrorHandler;
import callbacks.ErrorListener;
import callbacks.ListenerHost;
import callbacks.Refreshable;
import indexing.AppIndexAction;
import indexing.AppIndexObject;
import com.google.gson.stream.JsonReader;
import app.loader.JsonLoader2;
import app.util.AdManager;
import app.util.ApiUrls;
import app.util.FixtureExtractor;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import ui.adapters.FixturesAdapter;

public class FixturesFragment extends IndexableStickyListFragment implements Refreshable, AdapterView.OnItemClickListener, ErrorListener, ErrorHandler, ListenerHost {

    private ArrayList fixtures;
    private FixturesAdapter adapter;
    private String tag4 = "ListFixtures";
    private boolean forceReload = false;
    public LeagueInfo fixtureInfo;
    private Standings matchResult;
    public int refreshInterval = 200;

    /**
     *  load the fixture
     */
    @Override
    protected boolean refreshViews() {
        if (getView() == null) return false;
        if (getArguments() == null) return false;
        if (!super.refreshViews()) return false;
        // Throttle: a call within refreshInterval ms (200 by default) of the last accepted one is
        // dropped, and a zero lastRefreshTime means none has run yet. For example, with
        // lastRefreshTime 10000 and now 10150, the gap is 150, which is under 200, so the method
        // returns false.
        if (lastRefreshTime != 0 && System.currentTimeMillis() - lastRefreshTime < refreshInterval) {
            Log.i(tag4, "refresh ignore. last call less than 1000ms ago");
            return false;
        }
        // The timestamp is stamped before the load starts, so an attempt that fails in the try
        // block still counts for the throttle.
        lastRefreshTime = System.currentTimeMillis();

        try {
            if (fixtures == null) {
                fixtures = new ArrayList();
            }
            listView.setDrawingListUnderStickyHeader(true);
            listView.setAreHeadersSticky(true);
            listView.setOnItemClickListener(this);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            listView.setFastScrollEnabled(prefs.getBoolean("fastscroll_enabled", true));
            String key = "";
            // A "key" argument wins when it is present. Otherwise country and league are joined
            // with only their spaces removed, e.g. "Costa Rica" + "Primera Division" becomes
            // "CostaRicaPrimeraDivision".
            if (getArguments().containsKey("key")) {
                key = getArguments().getString("key").toString().replace(" ", "");
            } else {
                String country = getArguments().getString("country").toString().replace(" ", "");
                String league = getArguments().getString("league").toString().replace(" ", "");
                key = country + league;
            }
            String url = FootballActivity.dataHost + "/footapi/fixtures/" + key + "_small.json?lang=" + FootballApplication.getInstance().countryCode;
            JsonLoader2 l = new JsonLoader2();
            // A forced reload goes through loadJson. An ordinary load goes through
            // loadJsonInternal with ApiUrls.uploadTimeoutMs. Both report back to onLoaded on this
            // fragment.
            if (forceReload) {
                l.loadJson(url, this, getActivity(), false);
            } else {
                l.loadJsonInternal(url, this, getActivity(), true, ApiUrls.uploadTimeoutMs);
            }
        } catch (Exception ex) {
            // Any exception while starting, such as a missing "country" argument throwing in
            // toString, is logged and reported as false.
            Log.e(tag4, "error starting load " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     *  lets create an indexable object for this league schedule
     */
    public void updateAppIndex() {
        try {
            if (fixtureInfo == null) {
                Log.e(tag4, "cannot create app indexing object -> no fixture info known");
                return;
            }
            AdManager ad = new AdManager();
            // The URI always uses the "key" argument. When only country/league were given, the
            // resulting exception is caught below and no index data is set.
            Uri mUri = Uri.parse(FootballActivity.indexHost + "league/" + getArguments().getString("key").toString().replace(" ", ""));
            String title = fixtureInfo.home + " - " + ad.getCountryName(fixtureInfo.away) + " - " + getResources().getString(R.string.schedule);
            String description = getResources().getString(R.string.schedule) + " " + fixtureInfo.home + " - " + ad.getCountryName(fixtureInfo.away) + " - " + getResources().getString(R.string.season) + " " + fixtureInfo.score;

            deepLinkAction = new AppIndexAction();
            deepLinkAction.title = title;
            deepLinkAction.url = mUri.toString();

            deepLinkData = new AppIndexObject();
            deepLinkData.name = title;
            deepLinkData.description = description;
            deepLinkData.url = mUri.toString();

            // The listener receives this fragment and reads the deepLinkAction and deepLinkData
            // just assigned.
            if (indexingListener != null) {
                indexingListener.onComplete(this);
            } else {
                Log.e(tag4, "error no complete listener");
            }
        } catch (Exception ex) {
            Log.e(tag4, "error indexable " + ex.getMessage());
        }
    }

    /**
     * set the league info object.
     * @param info
     */
    public void setFixtureInfo(LeagueInfo info) {
        // The index data is rebuilt at once, so the info can arrive before or after the fixtures
        // have loaded.
        fixtureInfo = info;
        updateAppIndex();
    }

    @Override
    public void onLoaded(JsonReader jsonReader) {
        if (getView() == null) return;

        // A null reader is only an error when no earlier result exists. refresh() clears
        // matchResult to force this check.
        if (jsonReader == null && matchResult == null) {
            loadError();
            return;
        }
        try {
            matchResult = FixtureExtractor.parseFixtures(jsonReader);
            jsonReader.close();
            fixtures = matchResult.rows;
            // An empty row list is shown as a load error, not as an empty list.
            if (fixtures.size() == 0) {
                loadError();
                return;
            }
            // The first load creates the adapter. Later loads swap its fixtures list and notify,
            // so the same adapter instance stays attached.
            if (listView.getAdapter() == null) {
                adapter = new FixturesAdapter(getActivity(), fixtures);
                listView.setAdapter(adapter);
            } else {
                adapter.fixtures = fixtures;
                adapter.notifyDataSetChanged();
            }
            try {
                // Only ordinary loads jump to matchResult.index. After refresh(), the position is
                // left to restoreScrollPosition below.
                if (!forceReload) {
                    listView.setSelection(matchResult.index);
                }
            } catch (Exception ex) {
                Log.e(tag4, "error select index " + ex.getMessage());
            }
            forceReload = false;
            restoreScrollPosition();
            progressView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // The listener can be notified twice per load: here, and again inside updateAppIndex
            // when fixtureInfo is set.
            if (indexingListener != null) {
                indexingListener.onComplete(this);
            }
            updateAppIndex();
        } catch (Exception ex) {
            Log.e(tag4, "error fixtures " + ex.getMessage());
            loadError();
        }
    }

    /**
     * reload all the data
     */
    @Override
    public void refresh() {
        // Both flags are set before delegating, so they are in place for the next refreshViews and
        // onLoaded.
        matchResult = null;
        forceReload = true;
        super.refresh();
    }

    /**
     * return the view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stickylistview, container, false);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        FootballActivity act = (FootballActivity) getActivity();
        // Views tagged "button" only log. Other clicks open match info when the item at that
        // position is a Fixture, and items of other types are ignored.
        if (view != null && view.getTag() != null && view.getTag().equals("button")) {
            Log.e(tag4, "not implemented");
        } else {
            if (fixtures.get(position) instanceof Fixture) {
                act.showMatchInfo(((Fixture) fixtures.get(position)).id);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load after the view is created always takes the ordinary path, even if a
        // refresh was requested earlier.
        forceReload = false;
        refreshViews();
    }

    /**
     * refresh the views
     */
    @Override
    public void reload() {
        // Unlike refresh, this leaves forceReload as it is, and the throttle in refreshViews still
        // applies.
        refreshViews();
    }
}
