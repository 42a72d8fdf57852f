/*
 * Keeps a local SQLite copy of translated team and league names for one language, looks up team
 * names and runs remote searches. getInstance returns one shared helper, and
 * installLanguagePackAsync rebuilds it for a language on a background thread. An install clears
 * the tables, and onCreate then recreates them and starts a TranslationLoader. That loader
 * downloads a JSON pack, inserts it in one transaction and records the installed language in
 * shared preferences. The busy flag, langPackState and the preference keys are the state these
 * steps share.
 */
package app.util;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import app.loader.JsonLoader;

import callbacks.CompletionCallback;
import callbacks.InstallCallback;
import callbacks.LoadError;
import callbacks.ResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamDbHelper extends SQLiteOpenHelper {
    private static String tag = "teamlocalizedb";
    private static String dbFileName = "teamstranslations.db";
    /**
     * Static, so every constructor call overwrites it with the version passed in.
     */
    private static int dbVersion = 0;
    /**
     * Search cursor layout: row id, the SearchManager suggestion-text column, a type code, a
     * league key or team name, and a country.
     */
    private static final String[] columns = new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, "type", "leaguekey", "country"};
    /**
     * Returned by getInstance; installLanguagePackAsync and releaseInstance set it to null so the
     * next getInstance builds a new helper.
     */
    public static TeamDbHelper instance = null;
    /**
     * Writable handle set by openDatabase or installLanguagePack; getTeamName returns null while
     * it is unset.
     */
    private SQLiteDatabase database;
    private Context context;
    /**
     * Language code used in the download and search URLs and stored as the installed pack once a
     * load succeeds.
     */
    private String language = null;
    private InstallCallback installListener;
    /**
     * True while a TranslationLoader runs; onCreate starts a loader only when it is false, and
     * finishLoading clears it.
     */
    private boolean loading = false;
    /**
     * Cached install state: -1 not yet read from preferences, 0 not installed or install in
     * progress, 1 installed.
     */
    public int langPackState = -1;
    JsonLoader searchClient = new JsonLoader();

    /**
     * Receives the cursor built from one search response.
     */
    public interface CursorCallback {
        void onResult(MatrixCursor cursor);
    }

    /**
     * Clears the context, ends any transaction still open, closes the database and drops the
     * shared reference; an exception stops the remaining steps silently.
     */
    public static void releaseInstance() {
        try {
            if (instance != null) {
                instance.context = null;
                if (instance.database != null && instance.database.inTransaction()) {
                    instance.database.endTransaction();
                }
                instance.close();
                instance = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses version 1 and the application's country code as the language; as with getInstance,
     * these take effect only when no shared helper exists yet.
     */
    public static TeamDbHelper getDefaultInstance(Context context) {
        return TeamDbHelper.getInstance(context, 1, FootballApplication.getInstance().countryCode);
    }

    /**
     * When an instance already exists, version and language are ignored, so switching language
     * needs installLanguagePackAsync or releaseInstance first.
     */
    public static TeamDbHelper getInstance(Context context, int version, String language) {
        if (instance == null) {
            instance = new TeamDbHelper(context, version, language);
        }

        return instance;
    }

    /**
     * Rebuilds the shared helper for language on a new background thread and signals completion
     * once it has opened the tables or started an install; completion does not wait for the
     * download to finish.
     */
    public static void installLanguagePackAsync(final String language, final Context context, final CompletionCallback completion) {
        // Discarding the old reference makes getInstance below build a helper bound to the
        // requested language.
        instance = null;
        Thread one = new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                TeamDbHelper helper = null;
                try {
                    helper = TeamDbHelper.getInstance(context.getApplicationContext(), 1, language);
                    // A language that differs from the one recorded in preferences sets the global
                    // flag so the install branch runs; a null language leaves the flag as it was.
                    if (language != null && !helper.isInstalledLanguage(context.getApplicationContext(), language)) {
                        FootballActivity.firstTimeInstallOrLangChanged = true;
                    }

                    if (FootballActivity.firstTimeInstallOrLangChanged) {
                        try {
                            // Example: a pack was installed and the language has changed, so
                            // langPackState reads 1 from preferences; the database is opened and
                            // the pack reinstalled with the retry counter cleared.
                            if (helper.isLanguagePackInstalled(context.getApplicationContext())) {
                                helper.openDatabase();
                                // in case of language change, force update database
                                helper.retryInstallLanguagePack(context.getApplicationContext(), new InstallCallback() {
                                    @Override
                                    public void onInstalled(Boolean result) {
                                        Log.d(TeamDbHelper.getTag(), "language  installed (current:\"+languagePackUserLocale+\"), result " + result);
                                    }
                                }, true);
                                completion.onComplete();
                            } else {
                                // trigger install
                                helper.installLanguagePack(context.getApplicationContext(), new InstallCallback() {
                                    @Override
                                    public void onInstalled(Boolean result) {
                                        Log.d(TeamDbHelper.getTag(), "language installed (current:" + language + "), result " + result);
                                    }
                                });
                                // Called right after the install has been started, not when
                                // TranslationLoader finishes.
                                completion.onComplete();
                            }
                        } catch (Exception e) {
                            // ignore continue
                            completion.onComplete();
                        }
                    } else {
                        Log.d(TeamDbHelper.getTag(), "no need for installing userlocale (current:" + language + "), continue ");
                        try {
                            // Opening an existing file does not run onCreate, so no download
                            // starts here; a file that does not exist yet would be created and
                            // onCreate would start one.
                            helper.openDatabase();
                        } catch (Exception ei) {
                        }

                        completion.onComplete();
                    }
                } catch (Exception e) {
                    // ignore continue
                    Log.e(tag, "error team localized db helper " + e.getMessage());
                    // Failures in getInstance or the preference checks land here, and completion
                    // is still signalled.
                    completion.onComplete();
                }
            }
        };

        one.start();
    }

    static String getTag() {
        return tag;
    }

    static String[] getColumns() {
        return columns;
    }

    /**
     * Downloads the pack on a pool thread in doInBackground and reports on the main thread through
     * onPostExecute; as with any AsyncTask, an instance runs only once.
     */
    class TranslationLoader extends AsyncTask<Void, Void, Map<String, String>> {

        /**
         * Success is based on whether any teams were downloaded, not on how many rows were
         * inserted. A null result, such as from a run whose insert failed, reports false.
         */
        protected void finishLoading(Map<String, String> teamname) {
            super.onPostExecute(teamname);
            boolean inserted = false;

            try {
                // Example: 250 teams parsed and committed gives true, stores the language and sets
                // langPackState to 1; an empty map from a failed download gives false and leaves
                // both unchanged.
                if (teamname != null && teamname.size() > 0) {
                    inserted = true;

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("installed_language_pack", language);
                    // commit writes synchronously, so isInstalledLanguage sees the new value right
                    // away.
                    editor.commit();
                    langPackState = 1;
                } else {
                    inserted = false;
                }
            } catch (Exception e) {
                Log.e(tag, "error inserting " + e.getMessage());
            }

            // This is the listener stored by the latest installLanguagePack call, which may not
            // belong to the caller that started this load.
            if (installListener != null) {
                installListener.onInstalled(inserted);
            }

            // Cleared last, so a later onCreate may start a new loader.
            loading = false;
        }

        protected Map<String, String> loadTranslations(Void... params) {
            // onCreate marked the helper busy before starting this load, so a second one is not
            // started.
            Log.d(getTag(), "async do in background " + isBusy(TeamDbHelper.this));

            Map<String, String> teamnames = new HashMap<String, String>();
            Map<String, String> leaguenames = new HashMap<String, String>();

            try {
                // Example: language "de" requests teams_de.json?lang=de from the shared data host.
                URL url = new URL(FootballActivity.dataHost + "/footapi/languagepacks/" + "teams_" + getLanguage(TeamDbHelper.this) + ".json?lang=" + getLanguage(TeamDbHelper.this));
                InputStream in = url.openStream();
                InputStreamReader isr = new InputStreamReader(in, "UTF-8");
                JsonReader reader = new JsonReader(isr);

                String id = null;
                String team = null;

                // Streams a top-level object whose "teams" array holds objects with id "i" and
                // name "t", and whose "leagues" array holds objects with key "k", name "l" and
                // country "c"; other fields inside entries are skipped.
                reader.beginObject();
                while (reader.hasNext()) {
                    String argument = reader.nextName();

                    if (argument.equals("teams")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();

                            // Reset for each entry, so a missing field stays empty instead of
                            // carrying over from the previous entry.
                            id = "";
                            team = "";

                            while (reader.hasNext()) {
                                String name = reader.nextName();

                                if (name.equals("i")) {
                                    id = reader.nextString();
                                } else if (name.equals("t")) {
                                    team = reader.nextString();
                                } else {
                                    reader.skipValue();
                                }
                            }

                            reader.endObject();

                            // A later entry with the same id replaces an earlier one; an empty id
                            // is kept here and rejected by parseInt at insert time.
                            teamnames.put(id, team);
                        }
                        reader.endArray();
                    }

                    if (argument.equals("leagues")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();

                            String k = "";
                            String l = "";
                            String c = "";

                            while (reader.hasNext()) {
                                String name = reader.nextName();

                                if (name.equals("k")) {
                                    k = reader.nextString();
                                } else if (name.equals("l")) {
                                    l = reader.nextString();
                                } else if (name.equals("c")) {
                                    c = reader.nextString();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();

                            if (k != null && !TextUtils.isEmpty(k)) {
                                if (!TextUtils.isEmpty(l)) {

                                }
                            }

                            // stored as "country|league"
                            leaguenames.put(k, c + "|" + l);
                        }

                        reader.endArray();
                    }
                }
                reader.endObject();
                reader.close();


            } catch (MalformedURLException e) {
                // Errors are only logged, and any entries parsed before the error are still
                // inserted below.
                Log.e(getTag(), e.toString());
            } catch (IOException e) {
                Log.e(getTag(), e.toString());
            } catch (Exception e) {
                Log.e(getTag(), e.getMessage());
            }

            try {
                // insert
                Log.d(getTag(), "insert " + teamnames.size() + " translations");
                // All team and league inserts share one transaction; a null database makes this
                // line throw, which leads to the null return below.
                getDatabase(TeamDbHelper.this).beginTransaction();

                // One compiled statement is rebound for every row instead of building SQL per
                // team.
                String sql = "insert into teams (id_gs, team) values (?,?);";
                SQLiteStatement statement = getDatabase(TeamDbHelper.this).compileStatement(sql);

                int inserted = 0;
                int failed = 0;

                Set set2 = teamnames.entrySet();

                Iterator iterator2 = set2.iterator();

                while (iterator2.hasNext()) {
                    Map.Entry me2 = (Map.Entry) iterator2.next();
                    try {
                        String teamId = (String) me2.getKey();
                        String teamname = (String) me2.getValue();

                        // Non-numeric ids such as an empty string throw here and are counted as
                        // failed, and the loop moves on to the next entry.
                        double id = (Integer.parseInt(teamId));

                        try {
                            // Ids "12" and "012" are separate map keys but both parse to 12, so
                            // the second insert breaks the unique index on id_gs and counts as
                            // failed.
                            statement.bindDouble(1, id);
                            statement.bindString(2, teamname);
                            statement.executeInsert();
                            statement.clearBindings();
                            inserted++;
                        } catch (Exception e) {
                            failed++;
                        }
                    } catch (Exception e) {
                        failed++;
                    }
                }

                Log.e(tag, "failed to insert " + failed + " teams");

                Log.d(getTag(), "inserted " + inserted + " teams");

                String sql2 = "insert into leagues (league_key, league, country) values (?,?,?);";
                SQLiteStatement statement2 = getDatabase(TeamDbHelper.this).compileStatement(sql2);
                int failedl = 0;
                int inserted2 = 0;

                Set set3 = leaguenames.entrySet();

                Iterator iterator = set3.iterator();

                while (iterator.hasNext()) {
                    Map.Entry me2 = (Map.Entry) iterator.next();

                    try {
                        String k = (String) me2.getKey();
                        // Example: "Spain|La Liga" gives league "La Liga" and country "Spain"; an
                        // empty league name leaves "Spain|", whose split drops the trailing empty
                        // part, so index 1 throws and the row counts as failed.
                        String l = ((String) me2.getValue()).split("\\|")[1];
                        String c = ((String) me2.getValue()).split("\\|")[0];

                        try {
                            statement2.bindString(1, k);
                            statement2.bindString(2, l);
                            statement2.bindString(3, c);
                            statement2.executeInsert();
                            statement2.clearBindings();
                            inserted2++;
                        } catch (Exception ei2) {
                            failedl++;
                        }
                    } catch (Exception ei) {
                        failedl++;
                    }
                }

                Log.e(tag, "failed to insert " + failedl + " leagues");

                Log.d(getTag(), "inserted " + inserted2 + " leagues");

                // Per-row failures were caught above, so the rows that did insert are committed.
                getDatabase(TeamDbHelper.this).setTransactionSuccessful();
                getDatabase(TeamDbHelper.this).endTransaction();

            } catch (Exception e) {
                Log.d(getTag(), "error adding trans " + e.getMessage());

                // Ending without setTransactionSuccessful rolls back rows already inserted; the
                // null return makes finishLoading report false.
                if (getDatabase(TeamDbHelper.this) != null) {
                    try {
                        getDatabase(TeamDbHelper.this).endTransaction();
                    } catch (Exception ei) {
                    }
                }
                return null;
            }

            // The returned map holds the downloaded entries once the insert has been committed.
            return teamnames;
        }

        /**
         * Runs on a pool thread because onCreate starts the task with THREAD_POOL_EXECUTOR.
         */
        @Override
        protected Map<String, String> doInBackground(Void... params) {
            return loadTranslations(params);
        }

        /**
         * Runs on the main thread after doInBackground returns.
         */
        @Override
        protected void onPostExecute(Map<String, String> result) {
            finishLoading(result);
        }
    }

    /**
     * Package-level static accessors for private fields; TranslationLoader reads the language,
     * database and busy flag through them.
     */
    static Context getContext(TeamDbHelper teamDbHelper) {
        return teamDbHelper.context;
    }

    static String getLanguage(TeamDbHelper teamDbHelper) {
        return teamDbHelper.language;
    }

    static SQLiteDatabase getDatabase(TeamDbHelper teamDbHelper) {
        return teamDbHelper.database;
    }

    static InstallCallback getInstallListener(TeamDbHelper teamDbHelper) {
        return teamDbHelper.installListener;
    }

    static boolean isBusy(TeamDbHelper teamDbHelper) {
        return teamDbHelper.loading;
    }

    static void setBusy(TeamDbHelper teamDbHelper, boolean loading) {
        teamDbHelper.loading = loading;
    }

    /**
     * Only stores its arguments; the database file is opened later by openDatabase or
     * installLanguagePack.
     */
    public TeamDbHelper(Context context, int version, String language) {
        super(context, dbFileName, null, version);
        this.context = context;
        this.language = language;
        dbVersion = version;
    }

    /**
     * Clears both tables and the installed marker, applies the retry throttle, then calls
     * onCreate, which recreates the tables and starts a TranslationLoader if none is running.
     */
    public void installLanguagePack(Context context, InstallCallback installListener) {
        this.installListener = installListener;
        this.langPackState = 0;

        // If the file does not exist yet, this runs onCreate, which already starts a loader; the
        // direct onCreate call below then finds the busy flag set.
        if (database == null) {
            database = this.getWritableDatabase();
        }

        try {
            database.delete("teams", null, null);
            database.delete("leagues", null, null);
        } catch (Exception e) {
            Log.e(tag, "error clear database " + e.getMessage());
        }

        // The marker is removed before the throttle check, so even a skipped attempt leaves no
        // pack recorded as installed.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("installed_language_pack");
        editor.commit();

        // install attempts are throttled by a retry counter
        int current = PreferenceManager.getDefaultSharedPreferences(context).getInt("retry_langpack_current", 10);

        // Example: a missing counter reads as 10, so the attempt proceeds and the counter becomes
        // 0; the next ten calls raise it from 0 to 10 and report false, and the eleventh proceeds
        // again.
        if (current < 10) {
            Log.d("settings", "dont install langpack current try " + current + ". only after " + 10);
            current++;
            editor.putInt("retry_langpack_current", current);
            editor.commit();

            // Without a listener the early return is not reached and the install continues past
            // the throttle.
            if (installListener != null) {
                installListener.onInstalled(false);
                return;
            }
        }

        editor.putInt("retry_langpack_current", 0);
        editor.commit();
        Log.d("settings", "going to install language pack " + this.language);
        // Called directly because the file already exists, so the helper itself would not call
        // onCreate.
        onCreate(database);
    }

    /**
     * Removing the counter makes it read as its default 10, so installLanguagePack always gets
     * past the throttle.
     */
    public void retryInstallLanguagePack(Context context, InstallCallback installListener, Boolean defaultToEnglishAfterTenRetries) {
        // Resetting the flag lets onCreate start a new loader even if an earlier one has not
        // finished.
        loading = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().remove("retry_langpack_current").commit();
        this.installLanguagePack(context, installListener);
    }

    /**
     * Returns the translated name, or null when the database is not open, no row matches or the
     * query fails.
     */
    public String getTeamName(String teamId) {
        String teamname = null;

        if (database == null) {
            return null;
        }

        try {
            // teamId is bound as text, and SQLite converts numeric text when comparing it with the
            // INTEGER column, so "42" matches id_gs 42.
            String sql = "SELECT team FROM teams WHERE id_gs = ?";
            Cursor result = database.rawQuery(sql, new String[]{teamId});

            try {
                // The unique index on id_gs allows at most one row; returning inside the loop
                // still runs the finally block that closes the cursor.
                while (result.moveToNext()) {
                    teamname = result.getString(0);
                    return teamname;
                }
            } finally {
                result.close();
            }
        } catch (Exception e) {
            Log.e(tag, "get teamname error " + e);
        }

        return null;
    }

    /**
     * Sends the query to the search service and passes matches to the callback as a cursor; only
     * onLoaded calls the callback, while loadError and setRetryAction do not.
     */
    public void searchTeams(Context context, String q, final CursorCallback callback) {
        try {
            // Encoding keeps spaces and reserved characters in q from breaking the query string.
            q = Uri.encode(q);

            String url = FootballActivity.searchHost + "/footapi/search_v2?q=" + q + "&lang=" + this.language;

            searchClient.loadObject(url, new ResponseListener() {
                @Override
                public void onPreLoad() {

                }

                @Override
                public void onLoaded(JSONObject jsonObject) {
                    MatrixCursor cursor = new MatrixCursor(columns);

                    try {
                        JSONArray values = jsonObject.getJSONArray("result");

                        for (int i = 0; i < values.length(); i++) {
                            try {
                                JSONObject json = values.getJSONObject(i);

                                // Team rows get "1" and a null league key, league rows get "2"
                                // with their key, and player rows get "3" with the team name in
                                // the leaguekey column; other types are dropped, and a result
                                // missing a field is skipped on its own.
                                if (json.getString("type").equals("t")) {
                                    cursor.addRow(new String[]{json.getString("id_gs"), json.getString("name"), "1", null, json.getString("country")});
                                } else if (json.getString("type").equals("p")) {
                                    cursor.addRow(new String[]{json.getString("id_gs"), json.getString("name"), "3", json.getString("team_name"), json.getString("country_player")});
                                } else if (json.getString("type").equals("l")) {
                                    cursor.addRow(new String[]{json.getString("id_gs"), json.getString("name"), "2", json.getString("keygs"), json.getString("countrygs")});
                                }
                            } catch (Exception e2) {
                                Log.e(getTag(), "error parsing team search result " + e2);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(getTag(), "error parsing team search result " + e);
                    }

                    // Reached even when the result array is missing, so the callback then gets an
                    // empty cursor.
                    callback.onResult(cursor);
                }

                @Override
                public void setRetryAction(LoadError error) {
                    Log.e(getTag(), "not implemented");
                }

                @Override
                public void loadError() {

                }
            }, context, false);

        } catch (Exception e) {

        }
    }

    /**
     * Reads preferences only while langPackState is -1 and caches the answer; installLanguagePack
     * later sets the cache to 0 and finishLoading sets it to 1.
     */
    public boolean isLanguagePackInstalled(Context context) {
        if (langPackState != -1) {
            return langPackState == 1;
        }

        String installed_language_pack = PreferenceManager.getDefaultSharedPreferences(context).getString("installed_language_pack", null);

        if (installed_language_pack != null) {
            langPackState = 1;
            return true;
        }

        langPackState = 0;

        return false;
    }

    @Override
    public void close() {
        database.close();
    }

    /**
     * Unlike isLanguagePackInstalled, reads preferences on every call and checks which language is
     * recorded; a null language returns false.
     */
    public boolean isInstalledLanguage(Context context, String language) {
        String installed_language_pack = PreferenceManager.getDefaultSharedPreferences(context).getString("installed_language_pack", null);

        if (installed_language_pack != null && installed_language_pack.equals(language)) {
            return true;
        }

        return false;
    }

    /**
     * Errors are swallowed, so if opening fails, database keeps its previous value, which may be
     * null.
     */
    public void openDatabase() {
        try {
            database = this.getWritableDatabase();
        } catch (Exception e) {
        }
    }

    /**
     * Runs when the file is first created and whenever installLanguagePack or onUpgrade call it;
     * dropping first lets it rebuild tables that already hold data.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS 'teams'");
            db.execSQL("DROP TABLE IF EXISTS 'leagues'");
            db.execSQL("create table teams(id_gs INTEGER not null, team text);");
            db.execSQL("create table leagues(league_key text not null, league text, country text);");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS keyindex ON teams (id_gs)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS keyindex ON leagues (league_key)");

            // Setting the flag before the task starts keeps a second call from starting another
            // loader while this one runs.
            if (!isBusy(this)) {
                setBusy(this, true);
                TranslationLoader loader = new TranslationLoader();
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } catch (Exception e) {
            Log.e(tag, "error in oncreate " + e.getMessage());
        }
    }

    /**
     * Drops both tables and downloads a fresh pack instead of carrying rows over to the new
     * version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(tag, "on upgrade db " + oldVersion + "--" + newVersion);
        db.execSQL("DROP TABLE IF EXISTS teams");
        db.execSQL("DROP TABLE IF EXISTS leagues");
        onCreate(db);
    }
}
