/*
 * Keeps two local stores: match ids the user subscribed to, as a serialized ArrayList in the file
 * registeredMatches, and favorite leagues, as a LinkedHashMap from key to name in display order in
 * the file favorite_leagues. registerMatch and unregisterMatch change the match list and file
 * before asking the server through Analytics, undo the change when the reply code is not 200, and
 * post the result to the main looper. Favorites are read and written on AsyncTasks and cached in
 * favoriteLeagues. swapFavorites and toggleFavorite load them through loadFavorites, change order
 * or content, and pass the result to storeFavorites.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import callbacks.CompletionCallback;
import callbacks.FavoritesCallback;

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

public abstract class MatchRegistry {
    private static String TAG = "MatchSettings";
    /**
     * Once non-null, it answers isMatchRegistered without touching the file. register and
     * unregister replace it only when they change the list, and clearAll resets it.
     */
    private static ArrayList cachedMatches;
    /**
     * Cached favorites; loadFavorites hands this out directly once set, and storeFavorites
     * replaces it before writing the file.
     */
    public static LinkedHashMap favoriteLeagues;

    public static boolean isMatchRegistered(Context context, String match) {
        // Both checks return whenever the cache is set, so the file is read only while
        // cachedMatches is null. A failed read returns false and leaves the cache null, so the
        // next call tries the file again.
        if (cachedMatches != null && cachedMatches.indexOf(match) != -1) {
            return true;
        }

        if (cachedMatches != null && cachedMatches.indexOf(match) == -1) {
            return false;
        }

        ArrayList finalDataset;
        try {
            FileInputStream fis = context.openFileInput("registeredMatches");
            ObjectInputStream is = new ObjectInputStream(fis);
            finalDataset = (ArrayList) is.readObject();
            cachedMatches = finalDataset;
        } catch (Exception e) {
            return false;
        }

        return finalDataset.indexOf(match) != -1;
    }

    /**
     * Example: map a,b,c with index 1 and key x collects b,c, puts x to get a,b,c,x, and re-adding
     * b then c gives a,x,b,c. Index 0 puts the key first; an index at or past the size collects
     * nothing and leaves the new key last.
     */
    public static void putAtIndex(LinkedHashMap map, int index, Object key, Object value) {
        // inserts the entry at the given position by re-adding all entries from that position on
        List<Map.Entry> list = new ArrayList<>();
        int counter = 0;
        for (Map.Entry e : ((LinkedHashMap<Object, Object>) map).entrySet()) {
            if (counter++ >= index) {
                list.add(e);
            }
        }

        map.put(key, value);

        for (int i = 0; i < list.size(); i++) {
            Map.Entry entry = list.get(i);
            // Removing first is what moves the entry, because put on an existing key keeps its
            // place in a LinkedHashMap.
            map.remove(entry.getKey());
            map.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * With a cache and a callback, the answer comes synchronously on the caller's thread.
     * Otherwise the file is read on an AsyncTask and the answer comes in onPostExecute on the main
     * thread. With a null callback, the cache is still replaced by the file content.
     */
    public static void loadFavorites(final Context context, final FavoritesCallback callback) {
        if (favoriteLeagues != null && callback != null) {
            callback.onFavoritesLoaded(favoriteLeagues);
        } else {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // A missing or unreadable file, or content that isn't a LinkedHashMap, yields
                    // this empty map instead, so the result is a map unless the file holds null.
                    LinkedHashMap finalDataset = new LinkedHashMap();
                    try {
                        FileInputStream fis = context.openFileInput("favorite_leagues");
                        ObjectInputStream is = new ObjectInputStream(fis);
                        return (LinkedHashMap) is.readObject();
                    } catch (Exception e) {
                        return finalDataset;
                    }
                }

                @Override
                protected void onPostExecute(Object favorites) {
                    // Checked again because storeFavorites may have set the cache while the file
                    // was being read; the in-memory map then wins over the file.
                    if (favoriteLeagues != null && callback != null) {
                        callback.onFavoritesLoaded(favoriteLeagues);
                        return;
                    }

                    try {
                        if (favorites != null && favorites instanceof LinkedHashMap) {
                            favoriteLeagues = (LinkedHashMap) favorites;
                            callback.onFavoritesLoaded((LinkedHashMap) favorites);
                        } else {
                            // Reached only when the read gave null, since doInBackground otherwise
                            // returns a map. The cache stays null, so the next load reads the file
                            // again, while the caller gets an empty map.
                            favoriteLeagues = (LinkedHashMap) favorites;
                            callback.onFavoritesLoaded(new LinkedHashMap());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }.execute();
        }
    }


    /**
     * Same flow as unregisterMatch, with the id appended instead of removed. It returns false
     * without changes when offline or when push registration fails, and true once the background
     * thread starts; the real result comes only through callback.
     */
    public static boolean registerMatch(final Context context, final String match, final Analytics.ChatCallback callback) {
        if (!NetworkUtil.isOnline(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.nointernet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            registerMatch(context, match, callback);
                        }
                    });
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        if (!FootballApplication.getInstance().getGcmService().register(context, false)) {
            Log.e(TAG, "no play services? why not?");
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Starting empty makes a missing or unreadable file count as no registered
                    // matches; the write below then creates the file.
                    ArrayList finalDataset = new ArrayList();

                    try {
                        FileInputStream fis = context.openFileInput("registeredMatches");
                        ObjectInputStream is = new ObjectInputStream(fis);
                        finalDataset = (ArrayList) is.readObject();
                        Log.d(TAG, "registered matches ---> " + finalDataset.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "error opening file. maybe not exist yet?");
                    }

                    Log.d(TAG, "register -> added match " + match + " in dataset");

                    // A match already listed isn't added twice, and the cache changes only when
                    // the list grows, so a null cache stays null in that case.
                    if (finalDataset.indexOf(match) == -1) {
                        finalDataset.add(match);
                        cachedMatches = finalDataset;
                    }

                    // Written before the server is asked, so the match counts as registered while
                    // the request runs; MODE_PRIVATE replaces the old content.
                    FileOutputStream fos = context.openFileOutput("registeredMatches", Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(finalDataset);
                    os.close();
                    final ArrayList finalDataset1 = finalDataset;

                    Analytics.subscribeMatch(context, match, new Analytics.ChatCallback() {
                        @Override
                        public void onResponse(final boolean success, final int returnCode, final String message) {
                            // Any code other than 200 is a failure, whatever success says. The
                            // first entry equal to the match is removed by index, the cache is
                            // updated and the file rewritten, with write errors only logged.
                            if (returnCode != 200) {
                                int index = finalDataset1.indexOf(match);

                                // rollback
                                if (index != -1) {
                                    // item was added previously. so remove it again.
                                    finalDataset1.remove(index);
                                    cachedMatches = finalDataset1;
                                    Log.d(TAG, "register -> (after error) removed match " + match + " from dataset");

                                    try {
                                        FileOutputStream fos = context.openFileOutput("registeredMatches", Context.MODE_PRIVATE);
                                        ObjectOutputStream os = new ObjectOutputStream(fos);
                                        os.writeObject(finalDataset1);
                                        os.close();
                                    } catch (Exception exp) {
                                        Log.e(TAG, "error writing data " + exp.getMessage());
                                        exp.printStackTrace();
                                    }
                                }
                            }

                            try {
                                // Posting through a Handler on the main looper runs callback on
                                // the main thread, whichever thread Analytics answers on. If
                                // posting throws, callback is not called.
                                Handler handler = new Handler(context.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(success, returnCode, message);
                                    }
                                });
                            } catch (Exception e) {
                                Log.e(TAG, "error executing handler");
                            }

                        }
                    });
                } catch (Exception e) {
                    // Any exception while reading, writing or starting the request lands here and
                    // reports success true with code 500 and an empty message.
                    Log.e(TAG, "error match subsribe " + e.getMessage());
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(true, 500, "");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();

        return true;
    }

    /**
     * With both caches null, the next isMatchRegistered reads the missing file and returns false,
     * and the next loadFavorites yields an empty map.
     */
    public static void clearAll(Context context) {
        context.deleteFile("favorite_leagues");
        context.deleteFile("registeredMatches");
        MatchRegistry.favoriteLeagues = null;
        MatchRegistry.cachedMatches = null;
    }


    /**
     * The cache is set on the caller's thread before the task starts, so a loadFavorites right
     * after sees the new map before it reaches the file. The map object itself becomes the cache,
     * so later edits to it by the caller show there too.
     */
    public static void storeFavorites(final Context context, final LinkedHashMap map, final CompletionCallback callback) {
        favoriteLeagues = map;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] objects) {
                favoriteLeagues = map;

                try {
                    FileOutputStream fos = context.openFileOutput("favorite_leagues", Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(map);
                    os.close();
                } catch (Exception exp) {
                    Log.e(TAG, "error storing favs " + exp.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread after the write attempt, so onComplete
                // fires even when writing failed.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }.execute();
    }


    /**
     * Exchanges the positions of two keys while each keeps its own name. Example: keys a,b,c with
     * toSwap a and toLocate c give c,b,a. Both keys are expected in the map; a missing one would
     * take the other's slot with a null value.
     */
    public static void swapFavorites(final Context context, final String toSwap, final String toLocate, final CompletionCallback callback) {
        loadFavorites(context, new FavoritesCallback() {
            @Override
            public void onFavoritesLoaded(LinkedHashMap favs) {
                List array = new ArrayList(favs.keySet());

                // add(i, ...) with i equal to the current size appends, so newOrder holds one slot
                // per original key.
                List<String> newOrder = new ArrayList();
                for (int i = 0; i < array.size(); i++) {
                    if (toSwap.equals(array.get(i))) {
                        Log.d(TAG, "a-> go swap " + toSwap + " on index " + i + " (" + (String) array.get(i) + ")");
                        newOrder.add(i, toLocate);
                    } else if (toLocate.equals(array.get(i))) {
                        Log.d(TAG, "b-> go swap " + toLocate + " on index " + i + " (" + (String) array.get(i) + ")");
                        newOrder.add(i, toSwap);
                    } else {
                        Log.d(TAG, "c-> add to index " + i + " (" + (String) array.get(i) + ")");
                        newOrder.add(i, (String) array.get(i));
                    }
                }


                // Values are looked up by key, so they follow their keys. The new map replaces the
                // cache in storeFavorites rather than editing the loaded one.
                LinkedHashMap copy = new LinkedHashMap();
                for (int i = 0; i < newOrder.size(); i++) {
                    copy.put(newOrder.get(i), favs.get(newOrder.get(i)));
                }
                try {
                    storeFavorites(context, copy, callback);
                } catch (Exception ex) {

                }
            }
        });
    }


    /**
     * Removes key when it is a favorite, otherwise adds it first with name as its value, then
     * stores the map. Example: a:A,b:B with key c gives c:C,a:A,b:B, and toggling a after that
     * gives c:C,b:B.
     */
    public static void toggleFavorite(final Context context, final String key, final String name) {
        loadFavorites(context, new FavoritesCallback() {
            @Override
            public void onFavoritesLoaded(LinkedHashMap favs) {
                try {
                    if (favs.containsKey(key)) {
                        // favs may be the cached map itself, so the change shows in
                        // favoriteLeagues before any file write.
                        favs.remove(key);
                    } else {
                        putAtIndex(favs, 0, key, name);

                        if (favs.size() > 1) {
                            storeFavorites(context, favs, new CompletionCallback() {
                                @Override
                                public void onComplete() {

                                }
                            });
                        } else {
                            storeFavorites(context, favs, null);
                        }
                    }
                    storeFavorites(context, favs, null);
                } catch (Exception ex) {

                }
            }
        });
    }



    /**
     * Returns false with nothing changed when offline or when push registration fails. Returns
     * true once the background thread starts, so the server's answer comes only through callback.
     */
    public static boolean unregisterMatch(final Context context, final String match, final Analytics.ChatCallback callback) {
        if (!NetworkUtil.isOnline(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.nointernet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            unregisterMatch(context, match, callback);
                        }
                    });
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        if (!FootballApplication.getInstance().getGcmService().register(context, false)) {
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList finalDataset = new ArrayList();

                    try {
                        FileInputStream fis = context.openFileInput("registeredMatches");
                        ObjectInputStream is = new ObjectInputStream(fis);
                        finalDataset = (ArrayList) is.readObject();
                    } catch (Exception e) {
                        Log.e(TAG, "error opening file. maybe not exist yet?");
                    }

                    Log.d(TAG, "register -> added match " + match + " in dataset");

                    // remove(Object) drops only the first equal entry; the file is rewritten even
                    // when the match wasn't listed.
                    if (finalDataset.indexOf(match) != -1) {
                        finalDataset.remove(match);
                        cachedMatches = finalDataset;
                    }
                    Log.d(TAG, "unregister -> removed match " + match + " from dataset");

                    // Written before the server is asked, so the match counts as unregistered
                    // while the request runs.
                    FileOutputStream fos = context.openFileOutput("registeredMatches", Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(finalDataset);
                    os.close();
                    final ArrayList finalDataset1 = finalDataset;

                    Analytics.unsubscribeMatch(context, match, new Analytics.ChatCallback() {
                        @Override
                        public void onResponse(final boolean success, final int returnCode, final String message) {
                            // On a non-200 code the match is appended again only if absent, so a
                            // restored match ends up last. The cache and file are updated, with
                            // write errors only logged.
                            if (returnCode != 200) {
                                int index = finalDataset1.indexOf(match);

                                // rollback
                                Log.e(TAG, "error while trying to unregister match. rollback");
                                if (index == -1) {
                                    // item was removed previously. so restore it.
                                    finalDataset1.add(match);
                                    Log.d(TAG, "unregister -> (after error) added match " + match + " in dataset");

                                    cachedMatches = finalDataset1;
                                    try {
                                        FileOutputStream fos = context.openFileOutput("registeredMatches", Context.MODE_PRIVATE);
                                        ObjectOutputStream os = new ObjectOutputStream(fos);
                                        os.writeObject(finalDataset1);
                                        os.close();
                                    } catch (Exception exp) {
                                        Log.e(TAG, "error writing data " + exp.getMessage());
                                        exp.printStackTrace();
                                    }
                                }
                            }

                            try {
                                Handler handler = new Handler(context.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(success, returnCode, message);
                                    }
                                });
                            } catch (Exception e) {
                                Log.e(TAG, "error executing handler");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception from the file work or from starting the request reports
                    // success true with code 500 and an empty message.
                    Log.e(TAG, "error match unsubsribe " + e.getMessage());
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(true, 500, "");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();

        return true;
    }

}
