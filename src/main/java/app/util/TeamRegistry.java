/*
 * Keeps the user's favorite teams and per-country lists of registered teams in app-private files
 * written with Java object serialization. Favorites are cached in the static favoriteTeams map.
 * loadFavorites fills that cache, toggleFavorite and swapFavorite read through it, and
 * saveFavorites writes the file and replaces the cache. registerTeam and unregisterTeam change the
 * local list file first on a background thread, then report to the server through Analytics. If
 * the server answers with any status other than 200, they undo the local change. Their result
 * always reaches the caller's callback on the main thread. clearStoredData deletes the files and
 * resets the cache so the next load rereads them.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import callbacks.CompletionCallback;
import callbacks.FavoritesCallback;

public abstract class TeamRegistry {

    /**
     * Insertion-ordered favorites keyed "name|id" with values "country|name|id". Null means not
     * loaded yet: clearStoredData and swapFavorite set it back to null, and loadFavorites or a
     * successful saveFavorites fills it.
     */
    public static LinkedHashMap favoriteTeams = null;
    private static String logTag = "TeamSettings";

    static String getLogTag() {
        return logTag;
    }

    /**
     * Last registered-team list read or written for any country, refreshed by isRegistered and by
     * the register and unregister threads.
     */
    private static ArrayList cachedRegisteredTeams;

    static void setCachedRegisteredTeams(ArrayList arraytestCachedRegisteredTeams) {
        cachedRegisteredTeams = arraytestCachedRegisteredTeams;
    }

    /**
     * Returns false until favorites have been loaded, whether or not the team is stored in the
     * file. The key is built the same way as in toggleFavorite, so teamId must be the league id
     * used there.
     */
    public static boolean isFavorite(String teamName, int teamId) {
        if (favoriteTeams == null) return false;
        return null != favoriteTeams && favoriteTeams.containsKey(teamName + "|" + teamId);
    }

    /**
     * Reads the list file synchronously on the calling thread on every call, and refreshes the
     * cache with it. Country code "gs" reads "registeredTeamsgs", one of the files clearStoredData
     * deletes. A missing or unreadable file gives false. Matching uses equals on the stored names.
     */
    public static boolean isRegistered(Context applicationContext, String teamRegistrationName, String countryCode) {

        ArrayList teams = null;

        final String storeName = "registeredTeams" + countryCode;

        try {
            FileInputStream fis = applicationContext.openFileInput(storeName);
            ObjectInputStream is = new ObjectInputStream(fis);
            cachedRegisteredTeams = teams = (ArrayList) is.readObject();

        } catch (Exception e) {
            return false;
        }

        return (teams.indexOf(teamRegistrationName) != -1);

    }

    /**
     * With favorites cached, the callback runs at once on the caller's thread. Otherwise the file
     * is read on the thread pool and the callback runs later on the main thread. The map passed is
     * the cached object itself, so changes a caller makes to it change favoriteTeams directly.
     */
    public static void loadFavorites(final Context context, final FavoritesCallback callback) {

        if (TeamRegistry.favoriteTeams != null) {

            callback.onFavoritesLoaded(favoriteTeams);

        } else {

            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    LinkedHashMap result = new LinkedHashMap<>();

                    try {
                        FileInputStream fis = context.openFileInput("favorite_teams");
                        final ObjectInputStream is = new ObjectInputStream(fis);
                        try {
                            result = (LinkedHashMap) is.readObject();
                            return result;
                        } catch (ClassNotFoundException e) {
                            return null;
                        }
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Object res) {
                    // Every failure in doInBackground returns null. That becomes an empty map,
                    // which is cached, so onFavoritesLoaded never gets null from here. A missing file is
                    // not reread until favoriteTeams is reset.
                    if (res == null || !(res instanceof LinkedHashMap)) {
                        TeamRegistry.favoriteTeams = new LinkedHashMap<String, String>();
                        callback.onFavoritesLoaded(TeamRegistry.favoriteTeams);
                    } else {
                        TeamRegistry.favoriteTeams = (LinkedHashMap<String, String>) res;
                        callback.onFavoritesLoaded((LinkedHashMap<String, String>) res);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Returns false right away when offline or when the application's messaging service
     * registration returns false. When offline it also shows a dialog whose retry button calls
     * this method again. A true result only means the background work started; the outcome arrives
     * through callback on the main thread.
     */
    public static boolean registerTeam(final Context applicationContext, final String teamRegistrationName, final String countryCode, final Analytics.ChatCallback callback) {

        if (!NetworkUtil.isOnline(applicationContext)) {

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(applicationContext);
            builder.setMessage(R.string.nointernet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
                        // The retry ignores the nested call's result; if still offline, it simply
                        // shows another dialog.
                        public void onClick(final DialogInterface dialog, final int id) {
                            registerTeam(applicationContext, teamRegistrationName, countryCode, callback);
                        }
                    });
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.create().show();

            return false;

        } else

        if (!FootballApplication.getInstance().getGcmService().register(applicationContext, false)) {
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ArrayList teams = new ArrayList<>();

                    final String storeName = "registeredTeams" + countryCode;

                    // A missing or unreadable file is logged and the empty list is kept, so a
                    // first registration creates the file.
                    try {
                        FileInputStream fis = applicationContext.openFileInput(storeName);
                        ObjectInputStream is = new ObjectInputStream(fis);
                        teams = (ArrayList) is.readObject();
                    } catch (Exception e) {
                        Log.e(TeamRegistry.getLogTag(), "error opening file. maybe not exist yet?");
                    }
                    // Prevents duplicates. The list is rewritten below even when the name was
                    // already present.
                    if (teams.indexOf(teamRegistrationName) == -1) {
                        teams.add(teamRegistrationName);
                        TeamRegistry.setCachedRegisteredTeams(teams);
                    }

                    // MODE_PRIVATE replaces the whole file, so the full list is written every
                    // time.
                    FileOutputStream fos = applicationContext.openFileOutput(storeName, Context.MODE_PRIVATE);

                    final ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(teams);
                    os.close();

                    // Copy into a final local so the response callback can capture it for the
                    // rollback.
                    final ArrayList finalTeams = teams;

                    Analytics.registerTeam(applicationContext, teamRegistrationName, countryCode, new Analytics.ChatCallback() {

                        @Override
                        public void onResponse(final boolean success, final int statusCode, final String response) {

                            // Any status other than 200 counts as failure. The name is removed
                            // from the list and the file is rewritten, so local state matches a
                            // server that did not record the registration.
                            if (statusCode != 200) {

                                //rollback
                                int index = finalTeams.indexOf(teamRegistrationName);
                                if (index != -1) {
                                    finalTeams.remove(index);
                                    TeamRegistry.setCachedRegisteredTeams(finalTeams);
                                    try {
                                        FileOutputStream fos = applicationContext.openFileOutput(storeName, Context.MODE_PRIVATE);

                                        final ObjectOutputStream os = new ObjectOutputStream(fos);
                                        os.writeObject(finalTeams);
                                        os.close();
                                    } catch (Exception e) {
                                        Log.e(TeamRegistry.getLogTag(), "error writing data " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The result is posted to the main looper whichever thread Analytics
                            // calls back on, so callers can update UI directly.
                            try {
                                Handler mainHandler = new Handler(applicationContext.getMainLooper());

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(success, statusCode, response);
                                    }
                                };
                                mainHandler.post(myRunnable);
                            } catch (Exception ee) {
                                Log.e(TeamRegistry.getLogTag(), "error executing handler");
                            }
                        }
                    });

                } catch (Exception e) {
                    // A local read/write failure is reported as success=true with status 500 and
                    // an empty response, so callers must tell it apart by the status code.
                    Log.e(TeamRegistry.getLogTag(), "error team register " + e.getMessage());
                    Handler mainHandler = new Handler(applicationContext.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(true, 500, "");
                        }
                    };
                    mainHandler.post(myRunnable);
                    e.printStackTrace();
                }
            }
        }).start();

        return true;
    }

    /**
     * Only the lists for country codes "gs" and "sw" are deleted. Resetting the cache makes the
     * next loadFavorites reread the file, find it missing, and start from an empty map.
     */
    public static void clearStoredData(Context context) {
        context.deleteFile("favorite_teams");
        context.deleteFile("registeredTeamsgs");
        context.deleteFile("registeredTeamssw");
        TeamRegistry.favoriteTeams = null;
    }

    /**
     * Writes the whole map, and replaces the cache only when the write succeeds; on failure the
     * cache keeps its old value. The callback may be null. When given, it runs on the main thread
     * after the attempt, whether the write succeeded or not.
     */
    public static void saveFavorites(final Context applicationContext, final LinkedHashMap favorites, final CompletionCallback callback) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    FileOutputStream fos = applicationContext.openFileOutput("favorite_teams", Context.MODE_PRIVATE);

                    final ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(favorites);
                    os.close();

                    TeamRegistry.favoriteTeams = favorites;

                } catch (Exception e) {
                    Log.e(TeamRegistry.getLogTag(), "error storing favorites team " + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Swaps the order positions of two keys while each keeps its own value. For example, keys [A,
     * B, C] with teamName C and replaceTeamName A become [C, B, A]. If only one name is a key, its
     * slot takes the other name with a null value and the original key is dropped.
     */
    public static void swapFavorite(final Context applicationContext, final String teamName, final String replaceTeamName, final CompletionCallback callback) {

        loadFavorites(applicationContext, new FavoritesCallback() {
            @Override
            public void onFavoritesLoaded(LinkedHashMap favorites) {
                final List keyList = new ArrayList(favorites.keySet());
                List list = new ArrayList<String>();

                // list grows by one each pass, so add(w, ...) always appends and the new order
                // matches the old order slot for slot.
                for (int w = 0; w < keyList.size(); w++) {
                    if (teamName.equals(keyList.get(w))) {
                        list.add(w, replaceTeamName);
                    } else if (replaceTeamName.equals(keyList.get(w))) {
                        list.add(w, teamName);
                    } else {
                        list.add(w, keyList.get(w));
                    }
                }

                LinkedHashMap<String, String> newLinkedMap = new LinkedHashMap<String, String>();
                for (int i = 0; i < list.size(); i++) {
                    newLinkedMap.put((String) list.get(i), (String) favorites.get(list.get(i)));
                }
                try {
                    // Clearing the cache first means that, until the write succeeds, isFavorite
                    // returns false and loadFavorites rereads the file.
                    TeamRegistry.favoriteTeams = null;
                    saveFavorites(applicationContext, newLinkedMap, callback);
                } catch (Exception e) {
                    Log.e(TeamRegistry.getLogTag(), "errr" + e.getMessage());
                }

            }
        });
    }

    /**
     * Toggles the key name|leagueId. Since loadFavorites hands over the cached map, put and remove
     * change favoriteTeams at once, before the file is written.
     */
    public static void toggleFavorite(final Context context, final String countryCode, final String name, final int leagueId) {

        loadFavorites(context, new FavoritesCallback() {
            public void onFavoritesLoaded(LinkedHashMap map) {

                if (map == null) {
                    map = new LinkedHashMap<String, String>();
                }

                if (map.containsKey(name + "|" + leagueId)) {

                    map.remove(name + "|" + leagueId);
                    saveFavorites(context, map, null);

                } else {
                    map.put(name + "|" + leagueId, countryCode + "|" + name + "|" + leagueId);

                    // A newly added team is swapped with the current first key after the save.
                    // Keys [A, B] plus C become [A, B, C] and then [C, B, A], so the newest
                    // favorite comes first and the old first moves to the end.
                    if (map.size() > 1) { // swap favoritezx
                        final LinkedHashMap map1 = map;
                        saveFavorites(context, map, new CompletionCallback() {
                            @Override
                            public void onComplete() {
                                // map1 still holds the pre-swap order when this runs, so its first
                                // key is the favorite that was first before the add.
                                TeamRegistry.swapFavorite(context, name + "|" + leagueId, (String) ((Map.Entry) map1.entrySet().iterator().next()).getKey(), null);
                            }
                        });
                    } else {
                        saveFavorites(context, map, null);
                    }

                }
            }
        });
    }

    /**
     * Mirrors registerTeam with the opposite list change, including the offline dialog, the false
     * results and the main-thread callback.
     */
    public static boolean unregisterTeam(final Context applicationContext, final String teamRegistrationName, final String countryCode, final Analytics.ChatCallback callback) {

        if (!NetworkUtil.isOnline(applicationContext)) {

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(applicationContext);
            builder.setMessage(R.string.nointernet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            unregisterTeam(applicationContext, teamRegistrationName, countryCode, callback);
                        }
                    });
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.create().show();

            return false;

        } else

        if (!FootballApplication.getInstance().getGcmService().register(applicationContext, false)) {
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ArrayList teams = new ArrayList<>();

                    final String storeName = "registeredTeams" + countryCode;

                    try {
                        FileInputStream fis = applicationContext.openFileInput(storeName);
                        ObjectInputStream is = (ObjectInputStream) new ObjectInputStream(fis);
                        teams = (ArrayList) is.readObject();
                    } catch (Exception e) {
                        Log.e(TeamRegistry.getLogTag(), "error opening file. maybe not exist yet?");
                    }
                    // Removes the first occurrence of the name. The list is rewritten even if the
                    // name was absent.
                    if (teams.indexOf(teamRegistrationName) != -1) {
                        teams.remove(teamRegistrationName);
                        TeamRegistry.setCachedRegisteredTeams(teams);
                    }
                    FileOutputStream fos = applicationContext.openFileOutput(storeName, Context.MODE_PRIVATE);

                    final ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(teams);
                    os.close();

                    final ArrayList finalTeams = teams;

                    Analytics.unregisterTeam(applicationContext, teamRegistrationName, countryCode, new Analytics.ChatCallback() {
                        @Override
                        public void onResponse(final boolean status, final int statuCode, final String message) {

                            // On any status other than 200, the name is added back only if absent,
                            // at the end of the list. For example, [A, B, C] minus A and then
                            // rolled back becomes [B, C, A].
                            if (statuCode != 200) {
                                //rollback
                                int index = finalTeams.indexOf(teamRegistrationName);
                                Log.e(TeamRegistry.getLogTag(), "error while trying to unregister team. rollback");
                                if (index == -1) {
                                    finalTeams.add(teamRegistrationName);
                                    TeamRegistry.setCachedRegisteredTeams(finalTeams);
                                    try {
                                        FileOutputStream fos = applicationContext.openFileOutput(storeName, Context.MODE_PRIVATE);

                                        final ObjectOutputStream os = new ObjectOutputStream(fos);
                                        os.writeObject(finalTeams);
                                        os.close();
                                    } catch (Exception e) {
                                        Log.e(TeamRegistry.getLogTag(), "error writing data " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            try {
                                Handler mainHandler = new Handler(applicationContext.getMainLooper());

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(status, statuCode, message);
                                    }
                                };
                                mainHandler.post(myRunnable);
                            } catch (Exception eee) {
                                Log.e(TeamRegistry.getLogTag(), "error executing handler");
                            }
                        }
                    });

                } catch (Exception e) {
                    // As in registerTeam, local failures reach the callback as success=true with
                    // status 500.
                    Log.e(TeamRegistry.getLogTag(), "error team unsubsribe " + e.getMessage());

                    Handler mainHandler = new Handler(applicationContext.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(true, 500, "");
                        }
                    };
                    mainHandler.post(myRunnable);
                    e.printStackTrace();
                }
            }
        }).start();

        return true;
    }
}
