/*
 * Builds the scrolling list of football fixtures, grouped under sticky league headers, from a JSON
 * feed requested for the device's current date and time zone offset. refreshViews sets up the
 * list, restarts the auto-refresh timer and chains three loads: favourite teams, then favourite
 * keys, then the fixture feed, whose reader arrives in onLoaded. onLoaded walks the nested feed,
 * builds each fixture with parseMatch, marks favourite-team, favourite-league and local-country
 * fixtures, can filter to favourites only, sorts with one of two comparators and binds or updates
 * the adapter. The matches list and the forceRefresh and reloadRequested flags are shared between
 * the timer, refresh, the load callbacks and onLoaded. The timer is stopped in onPause and
 * onDestroy and is started again by each refreshViews call, which onResume makes.
 */
package app.football.fragments;

import app.adapters.FixtureCountryAdapter;
import callbacks.ErrorHandler;
import callbacks.ErrorListener;
import callbacks.FavoritesCallback;
import app.fixtures.Fixture;
import indexing.AppIndexAction;
import indexing.AppIndexObject;
import com.google.gson.stream.JsonReader;
import app.loader.JsonLoader2;
import app.util.AdManager;
import app.util.ApiUrls;
import app.util.MatchRegistry;
import app.util.MatchUtil;
import app.util.TeamRegistry;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.common.collect.Ordering;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 *
 * Fragment that shows today's fixtures, live fixtures or the fixtures of an agenda day
 *
 */
public class MatchListFragment extends IndexableStickyListFragment implements AdapterView.OnItemClickListener, ErrorHandler, ErrorListener {

    /**
     * Tag for every Log.e call in this class.
     */
    public String logTag4 = "fragment_todaysmatches";

    public int loadLimit = 200;
    public boolean pendingFlag = false;

    /**
     * matches is the one list object the adapter shows. onLoaded clears and refills it in place,
     * so the adapter made on the first load sees each new load after notifyDataSetChanged. Click
     * handlers index it directly by list position.
     */
    protected FixtureCountryAdapter matchAdapter;
    protected ArrayList matches;

    /**
     * onLoaded compares this value to choose the app-index deep link. Any value other than the
     * three listed leaves the page out of indexing.
     */
    protected String dayFilter = "today"; // today, live, agenda
    protected String dateFilter = ""; // for agenda date

    /**
     * reloadRequested is set by refresh and forceRefresh by the auto-refresh timer. Either one
     * changes the arguments passed to the feed loader, and onLoaded clears both only after a
     * non-empty list is shown.
     */
    protected boolean reloadRequested = false; // if list must be relodaded
    protected boolean forceRefresh = false; // if list must be refreshed without store
    /**
     * Set after the first non-empty load. Together with forceRefresh it makes onPreLoad skip the
     * base class pre-load step.
     */
    private boolean loaded = false;
    /**
     * -1 means no resume since the view was created. onViewCreated resets it, and onResume stores
     * the current time.
     */
    private long lastResumeTime = -1;
    private boolean paused = false;

    /**
     * Filled by the chained favourites callbacks in refreshViews. The two lists keep stored order
     * for the explicit orderings the comparators use, and the two sets give membership checks in
     * onLoaded. teamOrderList and orderedTeamNames hold team ids. favoriteKeys and
     * favoriteTeamKeyList hold the favourite keys, which are matched against league keys.
     */
    public List favoriteTeamKeyList;
    public List teamOrderList;
    public HashSet orderedTeamNames;
    public HashSet favoriteKeys;

    /**
     * Both are non-null only while a refresh is scheduled. stopAutoRefresh nulls them, so a second
     * stop does nothing.
     */
    private Handler refreshHandler;
    private Runnable refreshRunnable;
    /**
     * Kept in step by onVisible and onHidden. The timer reloads only while it is true.
     */
    private boolean visible = false;

    /**
     * Parses one fixture object from the json reader
     */
    private Fixture parseMatch(JsonReader reader) throws IOException {
        Fixture match = new Fixture();
        // The caller must leave the reader at the start of a match object. When this method
        // returns, that object's closing brace has been consumed.
        reader.beginObject();
        // Each known key fills one Fixture field. skipValue consumes any other key's value,
        // including nested objects or arrays, so the reader always stands at the next name.
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                match.id = reader.nextString();
            } else if (name.equals("localteam")) {
                match.localTeam = reader.nextString();
            } else if (name.equals("visitorteam")) {
                match.visitorTeam = reader.nextString();
            } else if (name.equals("gs_localteamid")) {
                match.gsLocalTeamId = reader.nextString();
            } else if (name.equals("gs_visitorteamid")) {
                match.gsVisitorTeamId = reader.nextString();
            } else if (name.equals("localteamid")) {
                match.localTeamId = reader.nextString();
            } else if (name.equals("visitorteamid")) {
                match.visitorTeamId = reader.nextString();
            } else if (name.equals("visitorteamid")) {
                match.visitorTeamId = reader.nextString();
            } else if (name.equals("leagueid")) {
                match.leagueId = reader.nextString();
            } else if (name.equals("filegroup")) {
                match.fileGroup = reader.nextString();
            } else if (name.equals("penaltyLocalTeam")) {
                match.penaltyLocalTeam = reader.nextString();
            } else if (name.equals("penaltyVisitorTeam")) {
                match.penaltyVisitorTeam = reader.nextString();
            } else if (name.equals("status")) {
                match.status = reader.nextString();
            } else if (name.equals("scoretime")) {
                match.scoreTime = reader.nextString();
            } else if (name.equals("time")) {
                match.time = reader.nextString();
            } else if (name.equals("date")) {
                match.date = reader.nextString();
            } else if (name.equals("aggregateScore")) {
                match.aggregateScore = reader.nextString();
            } else if (name.equals("aggregateWinner")) {
                match.aggregateWinner = reader.nextInt();
            } else if (name.equals("localteamrc")) {
                // The red-card flags are read with nextBoolean, which throws if the value is not a
                // JSON boolean. The exception travels up to onLoaded's outer catch and ends the
                // whole feed in loadError.
                match.localTeamRedCards = reader.nextBoolean();
            } else if (name.equals("visitorteamrc")) {
                match.visitorTeamRedCards = reader.nextBoolean();
            } else if (name.equals("hi")) {
                // hi arrives as text and is parsed to an int, so non-numeric text throws
                // NumberFormatException. 0 is stored as -1, the value the header click handler
                // treats as having no league menu. For example, "0" becomes -1 and "3" stays 3.
                String value = reader.nextString();
                int index = Integer.parseInt(value);
                if (index == 0) index = -1;
                match.sortIndex = index;
            } else {
                reader.skipValue();
            }

        }
        reader.endObject();

        // A missing status becomes "x", so later readers of the fixture never see a null status.
        if (match.status == null) {
            match.status = "x";
        }
        // When the feed gives no time, scoreTime is used in its place. Both stay null if neither
        // was sent.
        if (match.time == null) {
            if (match.scoreTime != null) {
                match.time = match.scoreTime;
            }
        }

        return match;

    }

    @Override
    protected String getNoDataMessage() {
        // Text shown in the nodata view when the feed yields no reader or no fixtures.
        return getActivity().getResources().getString(R.string.no_data);
    }


    @Override
    protected boolean refreshViews() {
              // Returns false early if the view is gone, the application instance is missing or
              // the base class declines. In none of these cases is a new auto-refresh scheduled,
              // so a timer-driven refresh that stops here ends the timer cycle.
              if (getView() == null)  {
                return false;
            }
            if (FootballApplication.getInstance() == null) {
                return false;
            }
            if (super.refreshViews() == false) {
                return false;
            }


            if(lastRefreshTime != 0) {
                long diff = System.currentTimeMillis() - lastRefreshTime;
            }
            // Runs on every refresh. startAutoRefresh removes the pending runnable before posting
            // a new one, so timers are replaced, not stacked.
            startAutoRefresh();

            // Created only once and then kept across refreshes, because the adapter holds this
            // same object.
            if (matches == null) {
                matches = new ArrayList();
            }

            lastRefreshTime = System.currentTimeMillis();
            // The list is found again from the current view and its listeners are set on each
            // refresh. Setting a listener replaces the earlier one. Fast scroll follows the
            // fastscroll_enabled preference, which defaults to on.
            listView = (StickyListHeadersListView) getView().findViewById(R.id.list);
            listView.setOnItemClickListener(this);
            listView.setFastScrollEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                    getBoolean("fastscroll_enabled", true));

            listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(StickyListHeadersListView l, View header, int position, long headerId, boolean currentlySticky) {

                    try {
                        // The header position is used as an index into matches. The league menu
                        // opens only for a fixture that has a league name and a sortIndex other
                        // than -1. Failures such as an out-of-range index are caught and logged.
                        if (matches.get(position) instanceof Fixture) {
                            Fixture match = (Fixture) matches.get(position);
                            if (match.leagueName != null && match.sortIndex != -1) {
                                ((FootballActivity) getActivity()).showLeagueMenu(match.fileGroup, match.leagueName, match.leagueKey);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(logTag4, e.getMessage());
                    }

                }

            });

            java.util.Date dt = new java.util.Date();
            // Locale.US keeps the digits ASCII whatever the device locale. The pattern gives a
            // zero-padded day, month and four-digit year separated by slashes.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String currentDate = sdf.format(dt);
            String host = FootballActivity.dataHost;


            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            // The raw offset plus any daylight offset, in milliseconds, divided by 60000 gives
            // minutes. UTC+1 with daylight time active gives 3600000 + 3600000 = 7200000, which
            // becomes "120". A zone five hours west gives -18000000, which becomes "-300".
            int tzOffset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            String x = "" + tzOffset / 60000;
            String url = host + "/footapi/fixtures/feed_matches_aggregated_short.json?lang=" + FootballApplication.getInstance().countryCode + "&date=" + currentDate + "&tzoffset=" + x;

            // The three loads are chained: team favorites, then favorite keys, then the fixture
            // feed. onLoaded reads orderedTeamNames and favoriteKeys without null checks,
            // so the feed must not be requested before both sets are filled.
            TeamRegistry.loadFavorites(getContext(), new FavoritesCallback() {
                @Override
                public void onFavoritesLoaded(LinkedHashMap teamOrder) {
                    // Each callback returns at once if the view is gone by the time it runs. This
                    // also ends the chain before the feed is requested.
                    if (getView() == null) return;

                    // A null map is treated as having no favourite teams.
                    if (teamOrder == null) {
                        teamOrder = new LinkedHashMap<String, String>();
                    }
                    orderedTeamNames = new HashSet();
                    teamOrderList = new ArrayList<String>();
                    Iterator it = teamOrder.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        try {
                            // Each stored value is split on '|' and its second field is kept as a
                            // team id, later matched against gsLocalTeamId and gsVisitorTeamId.
                            // For example, "a|123|b" yields "123". A value with no '|' throws an
                            // index exception, which is caught, so only that entry is skipped.
                            // Ordering.explicit rejects duplicate values, so an id stored twice
                            // makes the sort in onLoaded throw.
                            String[] parts = ((String) entry.getValue()).split("\\|");
                            teamOrderList.add(parts[1]);
                            orderedTeamNames.add(parts[1]);

                        } catch (Exception e) {
                            Log.e(logTag4, "error filtering list favorites teams " + e.getMessage());
                        }
                    }

                    MatchRegistry.loadFavorites(getContext(), new FavoritesCallback() {
                        @Override
                        public void onFavoritesLoaded(LinkedHashMap favoriteMatches) {

                            if (getView() == null) return;

                            // A null map is treated as having no favourite keys.
                            if (favoriteMatches == null) favoriteMatches = new LinkedHashMap<String, String>();

                            // Only the map keys are used. Map keys are unique, so the explicit
                            // ordering built from favoriteTeamKeyList gets no duplicates from
                            // here.
                            favoriteKeys = new HashSet();
                            favoriteTeamKeyList = new ArrayList<String>();
                            Iterator it = favoriteMatches.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                try {
                                    favoriteKeys.add((String) entry.getKey());
                                    favoriteTeamKeyList.add((String) entry.getKey());
                                } catch (Exception e) {
                                    Log.e(logTag4, "error filtering list favorites teams " + e.getMessage());
                                }
                            }


                            // A new loader is made for each request, and this fragment receives
                            // its result.
                            final JsonLoader2 fixtureLoader = new JsonLoader2();

                            // There are three load modes. A timer refresh sets stopped on the
                            // loader and passes false and 0. An explicit refresh passes false and
                            // 0. Any other load passes true and ApiUrls.readTimeoutMs. When both
                            // flags are set, forceRefresh decides.
                            if (forceRefresh == true) {
                                fixtureLoader.stopped = true;
                                fixtureLoader.loadJsonInternal(url, MatchListFragment.this, getActivity(), false, 0);
                            } else {
                                if (reloadRequested == true) {
                                    fixtureLoader.loadJsonInternal(url, MatchListFragment.this, getActivity(), false, 0);
                                } else {
                                    fixtureLoader.loadJsonInternal(url, MatchListFragment.this, getActivity(), true, ApiUrls.readTimeoutMs);
                                }
                            }

                        }
                    });
                }
            });

            // Returns true once the favourites chain has started, before any feed data has
            // arrived.
            return true;

    }




    /**
     * The delay comes from the auto_refresh_start preference, which defaults to 60000 ms. new
     * Handler() binds to the calling thread's looper, so the runnable runs on that thread. While
     * the fragment is hidden, the runnable only schedules itself again, so no load happens. While
     * it is visible, it saves the scroll position and calls refreshViews with forceRefresh set,
     * and refreshViews schedules the next cycle.
     */
    protected void startAutoRefresh() {
        stopAutoRefresh();
        refreshHandler = new Handler();

        refreshRunnable = new Runnable() {
            public void run() {
                if (visible == false) {
                    MatchListFragment.this.startAutoRefresh();
                } else {
                    forceRefresh = true;
                    saveScrollPosition();
                    refreshViews();
                }

            }
        };

        refreshHandler.postDelayed(refreshRunnable, PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt("auto_refresh_start", 60000));
    }

    /**
     * Removes the pending runnable, if there is one. Any failure is logged rather than thrown.
     */
    protected void stopAutoRefresh() {
        try {
            if (refreshHandler == null) {
                return;
            }
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
            refreshRunnable = null;
        } catch (Exception e) {
            Log.e(logTag4, "error stopping loopers " + e.getMessage());
        }
    }

    @Override
    public void onVisible() {
        // Only visibility is tracked here. The next timer tick decides whether to reload.
        super.onVisible();
        visible = true;
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // A hidden fragment keeps its timer running, but each tick only reschedules.
        visible = false;
    }


    @Override
    public void onLoaded(final JsonReader reader) {
        // A null reader means there is no data. The progress bar is hidden and the no-data text
        // becomes the list's empty view, while matches keeps its earlier contents.
        if (getView() == null) return;
        if (reader == null) {
            getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
            TextView nodatatext = (TextView) getView().findViewById(R.id.nodata);
            nodatatext.setText(getNoDataMessage());
            listView.setEmptyView(nodatatext);
            return;
        }

        // The default locale's country name in English, with spaces turned into hyphens. "United
        // Kingdom" becomes "United-Kingdom". Fixtures whose fileGroup equals this string are
        // marked localCountry.
        Locale locale = Locale.getDefault();
        String currentCountry = locale.getDisplayCountry(Locale.ENGLISH); //languageCode
        if (currentCountry != null) {
            currentCountry = currentCountry.replace(" ", "-");
        }


        AdManager adManager = FootballApplication.getInstance().adManager;

            try {
                // The list is cleared before parsing. If parsing throws partway, the adapter is
                // still notified in the catch, so it shows whatever was added before the failure.
                matches.clear();
                // The expected shape is an array of objects, each with a leagues array. Each
                // league object carries league, key and a matches array of fixture objects, and
                // every other key is skipped.
                reader.beginArray();

                while (reader.hasNext()) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if (name.equals("leagues")) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                reader.beginObject();
                                // A league's fixtures are held here until its object ends. That
                                // way the league name and key are applied even when they come
                                // after the matches array.
                                List<Fixture> nodeMatches = new ArrayList<Fixture>();
                                String listName = null;
                                String listId = null;
                                boolean isFavoriteLeague = false;
                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    if (name.equals("league")) {
                                        listName = reader.nextString();
                                    } else if (name.equals("country")) {
                                        reader.skipValue();
                                    } else if (name.equals("key")) {
                                        listId = reader.nextString();
                                        // A league counts as a favourite when its key is among the
                                        // stored favourite keys.
                                        if (favoriteKeys.contains(listId)) {
                                            isFavoriteLeague = true;
                                        }
                                    } else if (name.equals("matches")) {
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            Fixture match = parseMatch(reader);
                                            if (match != null) {
                                                nodeMatches.add(match);
                                            } else {
                                                reader.skipValue();
                                            }

                                        }
                                        reader.endArray();
                                    } else {
                                        reader.skipValue();
                                    }

                                }

                                for (int i = 0; i < nodeMatches.size(); i++) {
                                    nodeMatches.get(i).leagueName = listName;
                                    nodeMatches.get(i).leagueKey = listId;
                                    // countryName comes from the ad manager by fileGroup. The
                                    // comparators fall back to this name when no favourite or
                                    // local flag decides the order.
                                    nodeMatches.get(i).countryName = adManager.getCountryName(nodeMatches.get(i).fileGroup);
                                    if (nodeMatches.get(i).fileGroup != null && nodeMatches.get(i).fileGroup.equals(currentCountry)) {
                                        nodeMatches.get(i).localCountry = true;
                                    }
                                    // listId.hashCode() throws when the league object had no key.
                                    // That ends the whole feed in loadError.
                                    nodeMatches.get(i).leagueHash = listId.hashCode();
                                    // The visitor team is checked first, so when both teams are
                                    // favourites, favoriteTeamName holds the visitor's id.
                                    if (orderedTeamNames.contains(nodeMatches.get(i).gsVisitorTeamId)) {
                                        nodeMatches.get(i).favorite = true;
                                        nodeMatches.get(i).favoriteTeamName = nodeMatches.get(i).gsVisitorTeamId;
                                    } else if (orderedTeamNames.contains(nodeMatches.get(i).gsLocalTeamId)) {
                                        nodeMatches.get(i).favorite = true;
                                        nodeMatches.get(i).favoriteTeamName = nodeMatches.get(i).gsLocalTeamId;
                                    }
                                    if (isFavoriteLeague) {
                                        nodeMatches.get(i).favoriteLeague = true;
                                    }

                                    // The context is cast to FootballActivity. With its
                                    // showOnlyFavorites set, fixtures that are neither
                                    // favourite-team nor favourite-league matches are left out.
                                    FootballActivity activity = ((FootballActivity) getContext());

                                    if (activity.showOnlyFavorites) {
                                        if (nodeMatches.get(i).favorite || nodeMatches.get(i).favoriteLeague) {
                                            matches.add(nodeMatches.get(i));
                                        }
                                    } else {

                                        matches.add(nodeMatches.get(i));
                                    }
                                }
                                reader.endObject();
                            }
                            reader.endArray();
                        } else if (name.equals("country")) {
                            reader.skipValue();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();

                }
                reader.endArray();
                reader.close();


                // final adjustments
                int size = matches.size();
                // A fixture in a favourite league loses its favourite-team flag, so it is placed
                // only in the favourite-league group. Its favoriteTeamName stays set.
                for (int i = 0; i < size; i++) {
                    if (((Fixture) matches.get(i)).favoriteLeague && ((Fixture) matches.get(i)).favorite) {
                        ((Fixture) matches.get(i)).favorite = false;
                    }
                }

                if (favoriteTeamKeyList != null) {

                    // The user_fixture_ordering preference picks the comparator. "team", the
                    // default, selects FixtureOrderComparator, and any other value selects
                    // DateOrderComparator. Collections.sort is stable, so pairs the comparator
                    // treats as equal keep their feed order.
                    String order = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_fixture_ordering", "team");
                    if (order.equals("team")) {
                        Collections.sort(matches, new FixtureOrderComparator(Ordering.explicit(favoriteTeamKeyList), Ordering.explicit(teamOrderList)));
                    } else {
                        Collections.sort(matches, new DateOrderComparator(Ordering.explicit(favoriteTeamKeyList), Ordering.explicit(teamOrderList)));
                    }
                }


                // The first load wraps matches in a new adapter. Later loads only notify it,
                // because it already holds the same list.
                if (listView.getAdapter() == null) {
                    matchAdapter = new FixtureCountryAdapter(getContext(), matches);
                    listView.setAdapter(matchAdapter);
                    restoreScrollPosition();
                } else {
                    matchAdapter.notifyDataSetChanged();
                }

                getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // An empty result shows the no-data text. The refresh flags and loaded stay as
                // they were.
                if (matches.size() == 0) {

                    try {
                        getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
                        TextView nodatatext = (TextView) getView().findViewById(R.id.nodata);
                        nodatatext.setText(getNoDataMessage());
                        listView.setVisibility(View.VISIBLE);
                        listView.setEmptyView(nodatatext);
                    } catch (Exception ex) {
                    }

                } else {
                    restoreScrollPosition();

                    try {
                        // App-index data is set only for normal loads, not for timer refreshes or
                        // explicit reloads.
                        if (forceRefresh == false && reloadRequested == false) {
                            Uri deepLink = null;
                            String title = "";
                            String description = "";
                            boolean include = true;
                            if (dayFilter == "today") {
                                deepLink = Uri.parse(FootballActivity.indexHost + "today");
                                title = getResources().getString(R.string.todays_matches) + " - " + getResources().getString(R.string.app_logo_name);
                                description = getResources().getString(R.string.todays_matches);

                            } else if (dayFilter == "live") {
                                deepLink = Uri.parse(FootballActivity.indexHost + "live");
                                title = getResources().getString(R.string.live_matches) + " - " + getResources().getString(R.string.app_logo_name);
                                description = getResources().getString(R.string.live_matches);
                            } else if (dayFilter == "agenda") {
                                // The agenda link uses the date argument with its slashes turned
                                // into hyphens. The title shows the date in the locale's full
                                // style. A date argument that does not match day/month/year makes
                                // parse throw. That is caught below and logged, and it also skips
                                // resetting the flags.
                                deepLink = Uri.parse(FootballActivity.indexHost + "agenda/" + getArguments().getString("date").replace("/", "-"));
                                String date = getArguments().getString("date");
                                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                                DateFormat visualFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
                                Date d = format.parse(date);
                                String visual = visualFormat.format(d);

                                title = getResources().getString(R.string.agenda) + " - " + getResources().getString(R.string.app_logo_name) + " - " + visual;
                                description = getResources().getString(R.string.agenda) + " - " + visual;
                            } else {
                                include = false;
                            }
                            if (include) {

                                deepLinkAction = new AppIndexAction();
                                deepLinkAction.title = title;
                                deepLinkAction.url = deepLink.toString();

                                deepLinkData = new AppIndexObject();
                                deepLinkData.description = description;
                                deepLinkData.name = title;
                                deepLinkData.url = deepLink.toString();
                            }

                            // The indexing listener is told on every normal non-empty load, even
                            // when no new index data was set.
                            if (indexingListener != null) {
                                indexingListener.onComplete(this);
                            }
                        }
                        // Both flags are cleared and loaded is set only here, after a non-empty
                        // list is shown.
                        forceRefresh = false;
                        reloadRequested = false;
                        loaded = true;

                    } catch (Exception e) {
                        Log.e(logTag4, "error " + e);
                    }
                }

        } catch (Exception e) {
            Log.e(logTag4, "error json " + e.getMessage());
            e.printStackTrace();
            if (matchAdapter != null) {
                matchAdapter.notifyDataSetChanged();
            }
            loadError();
        }
    }

    @Override
    public void loadError() {

        if (getView() == null) {
            return;

        }

            if (getView() != null) {
                if (getView().findViewById(R.id.progressbar) == null) {
                    return;
                }
                if (listView == null) {
                    return;
                }

                if (forceRefresh == false) {
                    forceRefresh = false;
                    Log.e(logTag4, "load error show empty view");
                    getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setEmptyView(getEmptyView());
                }

            }


    }


    @Override
    public void refresh() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        listView.setVisibility(View.GONE);
        saveScrollPosition();
        reloadRequested = true;
        refreshViews();
    }

    @Override
    public void reload() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The list, progressbar and nodata views that the other methods look up by id come from
        // this layout.
        View v = inflater.inflate(R.layout.fragment_stickylistview, container, false);
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending refresh so the runnable does not fire after the fragment is
        // destroyed.
        stopAutoRefresh();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position indexes matches directly, the same list the adapter shows.
            if (matches.get(position) instanceof Fixture) {
                Fixture selectedFixture = (Fixture) matches.get(position);

                if (selectedFixture == null) {
                    Log.e(logTag4, "match does not exist");
                    return;
                }

                // set as time
                if (!selectedFixture.scoreTime.replace(" ", "").matches("([0-9]+)-([0-9]+)")) {
                    selectedFixture.scoreTime = MatchUtil.formatCustomDate(selectedFixture.time, selectedFixture.date);
                }

                // With gsLocalTeamId set, the activity gets the teams, ids, status and score.
                // Without it, the activity gets only the match id.
                if (selectedFixture.gsLocalTeamId != null) {
                    ((FootballActivity) getActivity()).showMatchInfo(selectedFixture.id, selectedFixture.localTeam, selectedFixture.visitorTeam, selectedFixture.gsLocalTeamId, selectedFixture.gsVisitorTeamId, selectedFixture.status, selectedFixture.status, selectedFixture.scoreTime);
                } else {
                    ((FootballActivity) getActivity()).showMatchInfo(selectedFixture.id);
                }
            }
        } catch (Exception e) {
            Log.e(logTag4, "error item click " + e.getMessage());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // No refresh runs while paused. onResume calls refreshViews, which starts the timer again.
        stopAutoRefresh();
        paused = true;
    }


    @Override
    public void onPreLoad() {
        // The base pre-load step runs only before the first non-empty load and never for a timer
        // refresh.
        if (forceRefresh == false && loaded == false) {
            super.onPreLoad();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The list is shown and the progress bar hidden inside a try, because on an early resume
        // the view or the list may not exist yet.
        try {
            getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(logTag4, "cannot make listview visible. Not yet created?");
        }

        if (lastResumeTime != -1 && System.currentTimeMillis() - lastResumeTime < 20000) {
            paused = false;
        }
        paused = false;
        lastResumeTime = System.currentTimeMillis();
        // Each resume starts a fresh load and restarts the timer through refreshViews.
        refreshViews();


    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Clears the stored resume time, since it belonged to the previous view.
        lastResumeTime = -1;
        super.onViewCreated(view, savedInstanceState);
    }




    /**
     * Ranks favourite-league fixtures first, then favourite-team fixtures, then local-country
     * fixtures, and finally orders by countryName alphabetically.
     */
    private class DateOrderComparator implements Comparator {
        Ordering firstOrder;
        Ordering secondOrder;

        public DateOrderComparator(Ordering map1, Ordering map2) {
            this.firstOrder = map1;
            this.secondOrder = map2;
        }

        public int compareMatchesByDate(Fixture a, Fixture b) {
            try {

                if (a.favoriteLeague && b.favoriteLeague) {
                    // Both explicit orderings are called with b before a, which reverses their
                    // rank. If favoriteTeamKeyList is [L1, L2], a fixture in L2 sorts before one
                    // in L1.
                    return firstOrder.compare(b.leagueKey, a.leagueKey);
                } else if (a.favoriteLeague && b.favoriteLeague == false) {
                    return -1;
                } else if (b.favoriteLeague && a.favoriteLeague == false) {
                    return 1;
                } else if (b.favorite && a.favorite) {

                    // Two favourite-team fixtures are ranked by the reversed team order, so the
                    // team stored last comes first.
                    int result2 = secondOrder.compare(b.favoriteTeamName, a.favoriteTeamName);
                    return result2;
                } else if (a.favorite && b.favorite == false) {
                    return -1;
                } else if (b.favorite && a.favorite == false) {
                    return 1;
                } else if (a.localCountry && b.localCountry == false) {
                    return -1;
                } else if (b.localCountry && a.localCountry == false) {
                    return 1;
                } else {
                    // This branch is reached only when no favourite or local flag splits the pair.
                    // Fixtures from the same country compare equal here and keep their feed order.
                    int result = a.countryName.compareTo(b.countryName);
                    return result;
                }

            } catch (Exception e) {
                // An incomparable pair, such as a key missing from an explicit ordering or a null
                // countryName, counts as equal.
                return 0;
            }
        }

        @Override
        public int compare(Object a, Object b) {
            return compareMatchesByDate((Fixture) a, (Fixture) b);
        }
    }


    /**
     *
     * Orders favorite teams first, then favorite leagues, the local country and finally the sort key
     *
     */
    private class FixtureOrderComparator implements Comparator {
        Ordering firstOrder;
        Ordering secondOrder;

        public FixtureOrderComparator(Ordering map1, Ordering map2) {
            this.firstOrder = map1;
            this.secondOrder = map2;
        }

        /**
         * Each branch tests a pair of flags in turn, and the first branch that matches decides the
         * result. A favourite-team fixture against a favourite-league-only fixture reaches the
         * a.favorite && !b.favorite test and returns -1, so the team fixture comes first.
         */
        public int compareMatches(Fixture a, Fixture b) {
            try {

                if (b.favorite && a.favorite) {
                    // Two favourite-team fixtures are ranked by the reversed team order, so the
                    // team stored last comes first. A team id missing from the order throws, and
                    // the pair counts as equal.
                    return secondOrder.compare(b.favoriteTeamName, a.favoriteTeamName);
                } else if (b.favoriteLeague && a.favoriteLeague) {
                    // Two favourite-league fixtures are ranked by the reversed league-key order.
                    // If favoriteTeamKeyList is [L1, L2], a fixture in L2 sorts before one in L1.
                    return firstOrder.compare(b.leagueKey, a.leagueKey);
                } else if (b.favorite && !a.favorite && b.favoriteLeague && a.favoriteLeague) {
                    return 0;
                } else if (a.favorite && !b.favorite && b.favoriteLeague && a.favoriteLeague) {
                    return 0;
                } else if (a.favorite && !b.favorite) {
                    return -1;
                } else if (b.favorite && !a.favorite) {
                    return 1;
                } else if (a.favoriteLeague && !b.favoriteLeague) {
                    return -1;
                } else if (b.favoriteLeague && !a.favoriteLeague) {
                    return 1;
                } else if (a.localCountry && !b.localCountry) {
                    return -1;
                } else if (b.localCountry && !a.localCountry) {
                    return 1;
                } else {

                    // The last tie-break is countryName in alphabetical order. Fixtures from the
                    // same country compare equal and keep their feed order under the stable sort.
                    int result = a.countryName.compareTo(b.countryName);
                    return result;
                }

            } catch (Exception e) {
                // An incomparable pair, such as a key missing from an explicit ordering or a null
                // countryName, counts as equal.
                return 0;
            }
        }

        @Override
        public int compare(Object a, Object b) {
            return compareMatches((Fixture) a, (Fixture) b);
        }
    }

}
