/*
 * Loads the user's favourite teams and favourite keys, downloads the day's aggregated fixtures
 * feed, and keeps only the matches that are registered, involve a favourite team or belong to a
 * favourite league. fetchMatches chains three asynchronous loads in order: team favourites fill
 * favoriteTeams, match favourites fill leagueKeys, and the feed is then parsed by parseMatches,
 * which needs both sets. The filtered, country-sorted list is stored in the static widgetMatches,
 * which the widget row factory reads. reprocessCachedMatches re-runs parseMatches on the cached
 * feed against the current sets, without downloading it again.
 */
package com.melvibex.combined.widget;

import app.fixtures.Fixture;
import app.loader.JsonLoader2;
import app.util.AdManager;
import app.util.MatchRegistry;
import app.util.TeamRegistry;

import android.content.Context;
import android.util.Log;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import callbacks.ErrorListener;
import callbacks.FavoritesCallback;
import callbacks.LoadError;

public abstract class WidgetDataUtil {
    private static String logTag = "widget_data_util";
    /**
     * Keys from the match favourites map; a league whose key is in this set marks all of its
     * matches as a favourite league.
     */
    private static HashSet leagueKeys;
    /**
     * Team ids taken from the team favourites values. parseMatches tests both gs team ids of each
     * match against this set.
     */
    private static HashSet favoriteTeams;
    /**
     * The last parsed result, shared with the widget factory. It stays null until the first
     * successful load.
     */
    public static ArrayList widgetMatches;

    /**
     * Receives the same list object that has just been stored in widgetMatches.
     */
    public abstract static class LoadCallback {
        public abstract void onMatchesLoaded(ArrayList matches);
    }

    static String getLogTag() {
        return logTag;
    }

    static HashSet getLeagueKeys() {
        return leagueKeys;
    }

    static HashSet getFavoriteTeams() {
        return favoriteTeams;
    }

    /**
     * Package-level accessors used from the anonymous callbacks in fetchMatches, which replace
     * each set with a new one before filling it.
     */
    static void setLeagueKeys(HashSet arg) {
        leagueKeys = arg;
    }

    static void setFavoriteTeams(HashSet arg) {
        favoriteTeams = arg;
    }


    /**
     * Reads a top-level array of objects; only each object's "leagues" array is used. Both
     * leagueKeys and favoriteTeams must already be set, because every league key and every match
     * is checked against them.
     */
    public static ArrayList parseMatches(Context context, JsonReader reader) {
        // The English country name with spaces replaced by hyphens, e.g. "United States" becomes
        // "United-States". It is compared with fileGroup to set localCountry.
        String userLang = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
        if (userLang != null) userLang = userLang.replace(" ", "-");
        Log.d(logTag, "userlang: " + userLang);
        ArrayList<Fixture> matches = new ArrayList<Fixture>();
        // The ad manager here is used only to map a match's file group to a display country name.
        AdManager adManager = FootballApplication.getInstance().adManager;
        // With no reader, an empty list is returned and widgetMatches ends up empty rather than
        // null.
        if (reader == null) {
            Log.e(logTag, "error no json reader available for creating matches");
            return matches;
        }
        try {
            ArrayList<Fixture> matchesList;
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("leagues")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            String league = null;
                            String leagueKey = null;
                            boolean leagueFav = false;
                            reader.beginObject();
                            // A fresh list per league collects its matches, so the league fields
                            // can be applied to them once the whole league object has been read.
                            matchesList = new ArrayList<Fixture>();
                            while (reader.hasNext()) {
                                String name2 = reader.nextName();
                                if (name2.equals("league")) {
                                    league = reader.nextString();
                                } else if (name2.equals("country")) {
                                    reader.skipValue();
                                } else if (name2.equals("key")) {
                                    leagueKey = reader.nextString();
                                    // The "key" field may come before or after "matches" in the
                                    // object, so the flag is only applied in the pass after the
                                    // object is read.
                                    if (leagueKeys.contains(leagueKey)) {
                                        leagueFav = true;
                                    }
                                } else if (name2.equals("matches")) {
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        Fixture fixtureKeys = parseMatch(reader);
                                        if (fixtureKeys != null) {
                                            matchesList.add(fixtureKeys);
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endArray();
                                } else {
                                    reader.skipValue();
                                }
                            }

                            // later add league to all matches
                            for (int c = 0; c < matchesList.size(); c++) {
                                // This pass runs after all fields of the league object are read,
                                // so league name and key are known no matter where they appeared
                                // in the JSON.
                                matchesList.get(c).leagueName = league;
                                matchesList.get(c).leagueKey = leagueKey;
                                matchesList.get(c).countryName = adManager.getCountryName(matchesList.get(c).fileGroup);
                                // Matches whose file group equals the hyphenated country name of
                                // the default locale are flagged as local.
                                if (matchesList.get(c).fileGroup != null && matchesList.get(c).fileGroup.equals(userLang)) {
                                    matchesList.get(c).localCountry = true;
                                }
                                // A null file group is concatenated as the text "null", so the
                                // hash is still computed rather than throwing.
                                matchesList.get(c).leagueHash = (matchesList.get(c).fileGroup + league).hashCode();
                                // Either team being a favourite marks the whole match as a
                                // favourite.
                                if (favoriteTeams.contains(matchesList.get(c).gsVisitorTeamId)) {
                                    matchesList.get(c).favorite = true;
                                }
                                if (favoriteTeams.contains(matchesList.get(c).gsLocalTeamId)) {
                                    matchesList.get(c).favorite = true;
                                }
                                if (leagueFav) {
                                    matchesList.get(c).favoriteLeague = true;
                                }
                                // A match is kept if it is registered, or involves a favourite
                                // team, or belongs to a favourite league. Matches meeting none of
                                // these are dropped, and a match meeting several is added only
                                // once.
                                if (MatchRegistry.isMatchRegistered(context, matchesList.get(c).id)) {
                                    matches.add(matchesList.get(c));
                                } else if (matchesList.get(c).favorite) {
                                    matches.add(matchesList.get(c));
                                } else if (matchesList.get(c).favoriteLeague) {
                                    matches.add(matchesList.get(c));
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
            // Sorting happens only after the whole feed has been read. Collections.sort is stable,
            // so matches with the same country name keep their feed order, which keeps a league's
            // matches together for the row headers.
            Collections.sort(matches, new MatchComparator());
        } catch (Exception e) {
            // On any parse error, the matches collected from leagues completed so far are returned
            // unsorted.
            Log.e(logTag, "error json " + e.getMessage());
            e.printStackTrace();
            Log.e(logTag, "error " + e.getStackTrace().toString());
        }

        Log.d(logTag, "added " + matches.size() + " for widget data");
        return matches;
    }

    /**
     * True only when both favourite sets and a parsed match list exist, which is what
     * reprocessCachedMatches needs before it can run parseMatches.
     */
    static public boolean isLoaded() {
        return WidgetDataUtil.leagueKeys != null && WidgetDataUtil.favoriteTeams != null && widgetMatches != null;
    }

    /**
     * Nothing is delivered to the callback if the feed fails to load, because loadError does
     * nothing and widgetMatches keeps its previous value.
     */
    static public void fetchMatches(final Context context, final LoadCallback callback) {

        // get current date / timezone offset
        Date date = new Date();
        SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dtf.format(date);
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Offset in minutes including daylight saving time: for example a zone one hour ahead of
        // UTC during daylight saving time gives (3600000 + 3600000) / 60000 = 120.
        String tzOffset = "" + ((cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000);

        // The URL holds today's date in day/month/four-digit year form with US digits, the app's
        // country code and the offset, so the feed is fetched per day and per time zone.
        final String url = FootballActivity.dataHost + "/footapi/fixtures/feed_matches_aggregated_short.json" + "?lang=" + FootballApplication.getInstance().countryCode + "&date=" + dtf.format(date) + "&tzoffset=" + tzOffset;

        // Team favourites load first, and the match favourites and the feed load are started only
        // from inside its callback, which guarantees both sets exist before parseMatches runs.
        TeamRegistry.loadFavorites(context, new FavoritesCallback() {
            @Override
            public void onFavoritesLoaded(LinkedHashMap favs) {

                // A missing map is treated as empty, so favoriteTeams is always set, even if it
                // has no entries.
                if (favs == null) favs = new LinkedHashMap();

                // remember team id's
                WidgetDataUtil.setFavoriteTeams(new HashSet());
                for (Object o : favs.entrySet()) {
                    Map.Entry pair = (Map.Entry) o;
                    try {
                        // The team id is the second "|"-separated part of each value, for example
                        // "a|b" gives "b". A value without "|" throws, is logged, and that entry
                        // is skipped.
                        String[] tmp = ((String) pair.getValue()).split("\\|");
                        WidgetDataUtil.getFavoriteTeams().add(tmp[1]);
                    } catch (Exception e) {
                        Log.e(WidgetDataUtil.getLogTag(), "error filtering list favorites teams " + e.getMessage());
                    }
                }

                MatchRegistry.loadFavorites(context, new FavoritesCallback() {
                    @Override
                    public void onFavoritesLoaded(LinkedHashMap favsl) {

                        // treat a missing map as empty
                        if (favsl == null) favsl = new LinkedHashMap();

                        // remember league keys
                        setLeagueKeys(new HashSet());
                        // Only the map keys are used; the values are ignored.
                        Iterator it = favsl.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();
                            try {
                                Log.d(getLogTag(),"add leauge keyt " + (String) pair.getKey());
                                getLeagueKeys().add((String) pair.getKey());
                            } catch (Exception e) {
                                Log.e(getLogTag(), "error filtering list favorites teams " + e.getMessage());
                            }
                        }

                        JsonLoader2 jsonLoader = new JsonLoader2();
                        jsonLoader.loadJson(url, new ErrorListener() {
                            @Override
                            public void setRetryAction(LoadError le) {
                            }

                            @Override
                            public void onLoaded(JsonReader reader) {
                                // With a null callback the feed is loaded but not parsed, and
                                // widgetMatches is left unchanged.
                                if (callback != null) {
                                    widgetMatches = parseMatches(context, reader);
                                    callback.onMatchesLoaded(widgetMatches);
                                }
                            }

                            @Override
                            public void loadError() {
                            }

                            @Override
                            public void onPreLoad() {
                            }
                        }, context, false);
                    }
                });
            }
        });
    }

    /**
     * Orders only by country name. A null name makes compareTo throw, which is treated as equal,
     * so such matches keep their relative order.
     */
    private static class MatchComparator implements Comparator {
        public int compareByName(Fixture fixtureSimple, Fixture fixtureSimple2) {
            try {
                return fixtureSimple.countryName.compareTo(fixtureSimple2.countryName);
            } catch (Exception e) {

            }
            return 0;
        }

        public int compare(Object fixtureSimple, Object fixtureSimple2) {
            return compareByName((Fixture) fixtureSimple, (Fixture) fixtureSimple2);
        }
    }

    /**
     * Expects the reader to be at the start of one match object and consumes it fully, skipping
     * unknown names. It returns a new Fixture in every case and throws IOException on malformed
     * input.
     */
    private static Fixture parseMatch(JsonReader reader) throws IOException {
        Fixture fk = new Fixture();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                fk.id = reader.nextString();
            } else if (name.equals("localteam")) {
                fk.localTeam = reader.nextString();
            } else if (name.equals("visitorteam")) {
                fk.visitorTeam = reader.nextString();
            } else if (name.equals("gs_localteamid")) {
                fk.gsLocalTeamId = reader.nextString();
            } else if (name.equals("gs_visitorteamid")) {
                fk.gsVisitorTeamId = reader.nextString();
            } else if (name.equals("localteamid")) {
                fk.localTeamId = reader.nextString();
            } else if (name.equals("visitorteamid")) {
                fk.visitorTeamId = reader.nextString();
            } else if (name.equals("visitorteamid")) {
                fk.visitorTeamId = reader.nextString();
            } else if (name.equals("leagueid")) {
                fk.leagueId = reader.nextString();
            } else if (name.equals("filegroup")) {
                fk.fileGroup = reader.nextString();
            } else if (name.equals("penaltyLocalTeam")) {
                fk.penaltyLocalTeam = reader.nextString();
            } else if (name.equals("penaltyVisitorTeam")) {
                fk.penaltyVisitorTeam = reader.nextString();
            } else if (name.equals("status")) {
                fk.status = reader.nextString();
            } else if (name.equals("scoretime")) {
                fk.scoreTime = reader.nextString();
            } else if (name.equals("time")) {
                fk.time = reader.nextString();
            } else if (name.equals("date")) {
                fk.date = reader.nextString();
            } else if (name.equals("hi")) {
                // The "hi" value must be numeric, otherwise parseInt throws, which aborts the
                // whole parseMatches run. A zero becomes -1.
                fk.sortIndex = Integer.parseInt(reader.nextString());
                if (fk.sortIndex == 0) {
                    fk.sortIndex = -1;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // incomplete json (missing values etc)
        if (fk.status == null) fk.status = "x";

        // incomplete json (but there is still data we could use)
        if (fk.time == null && fk.scoreTime != null) fk.time = fk.scoreTime;

        // Status always has a value here, and time falls back to scoretime when the feed leaves it
        // out.
        return fk;
    }

    /*
    * Reprocesses the cached json of the fixtures feed with the current user preferences.
    * The json itself is not refreshed.
    */
    public static void reprocessCachedMatches(final Context context) {

        // The timing logs give milliseconds elapsed since the start of this method at each step.
        try {

            long s = System.currentTimeMillis();
            Date date = new Date();
            SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            dtf.format(date);
            Log.d(WidgetDataUtil.logTag, "date a = " + (System.currentTimeMillis() - s));
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            String tzOffset = "" + ((cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000);
            // Builds the URL the same way fetchMatches does, from today's date, the current offset
            // and the country code, and uses it to look up the cached feed.
            final String url = FootballActivity.dataHost + "/footapi/fixtures/feed_matches_aggregated_short.json" + "?lang=" + FootballApplication.getInstance().countryCode + "&date=" + dtf.format(date) + "&tzoffset=" + tzOffset;
            Log.d(WidgetDataUtil.logTag, "date b = " + (System.currentTimeMillis() - s));
            // Reads the stored copy only, so no network request is made here.
            JsonReader jfr = JsonLoader2.readCached(url);
            Log.d(WidgetDataUtil.logTag, "get raw data = " + (System.currentTimeMillis() - s));
            // When no cached copy exists, the error is logged and widgetMatches keeps its previous
            // list.
            if (jfr != null) {
                WidgetDataUtil.widgetMatches = parseMatches(context, jfr);
                Log.d(WidgetDataUtil.logTag, "crate matches = " + (System.currentTimeMillis() - s));
            } else {
                Log.e(logTag, "cannot reprocess data. no cache data found");
            }
        } catch (Exception e) {
            // Any failure is logged by message only, and the previous widgetMatches is left as it
            // was.
            Log.e(WidgetDataUtil.logTag, " error reprocessing data " + e.getMessage());
        }
    }
}
