/*
 * Keeps the ids of leagues the user subscribed to as a serialized ArrayList in the app-private
 * file registeredLeagues, and asks the server through Analytics to subscribe or unsubscribe.
 * registerLeague and unregisterLeague check connectivity and push registration on the caller's
 * thread. Then, on a new thread, they read the file, change and rewrite it before the server call,
 * and undo and rewrite the change when the reply code is not 200. The caller's callback is posted
 * to the main looper with the server's result, or with code 500 when the background work throws.
 * isLeagueRegistered reads the same file, and clearLeagues deletes it.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * Registers leagues at the server and keeps the registered leagues in a local file.
 */

public abstract class LeagueRegistry {
    private static String TAG = "LeagueSettings";
    /**
     * Not filled or read in this class; clearLeagues only sets it back to null.
     */
    public static LinkedHashMap leagues;
    /**
     * Holds the list last read by isLeagueRegistered or changed by register or unregister; the
     * methods here consult the file, not this field.
     */
    private static ArrayList cachedLeagues;

    /**
     * Reads the file on the calling thread at every call. A missing or unreadable file, or content
     * that isn't an ArrayList, gives false. indexOf compares with equals, so the id must match a
     * stored entry exactly.
     */
    public static boolean isLeagueRegistered(Context context, String league) {
        ArrayList finalDataset;
        try {
            FileInputStream fis = context.openFileInput("registeredLeagues");
            ObjectInputStream is = new ObjectInputStream(fis);
            finalDataset = (ArrayList) is.readObject();
            LeagueRegistry.cachedLeagues = finalDataset;
        } catch (Exception e) {
            return false;
        }

        return finalDataset.indexOf(league) != -1;
    }


    /**
     * Returns false with nothing changed when offline or when push registration fails, and no
     * callback follows. Returns true as soon as the background thread starts, so the server's
     * answer arrives only through callback.
     */
    public static boolean unregisterLeague(final Context context, final String league, final Analytics.ChatCallback callback) {
        // The dialog can't be cancelled. Its retry button calls this method again with the same
        // arguments, which rechecks connectivity and may show a new dialog; that call's result is
        // dropped.
        if (!NetworkUtil.isOnline(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.nointernet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            unregisterLeague(context, league, callback);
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
                    // Starting empty makes a missing or unreadable file count as no registered
                    // leagues; the rewrite below then creates the file.
                    ArrayList finalDataset = new ArrayList();
                    try {
                        FileInputStream fis = context.openFileInput("registeredLeagues");
                        ObjectInputStream is = new ObjectInputStream(fis);
                        finalDataset = (ArrayList) is.readObject();
                    } catch (Exception e) {
                        Log.e(TAG, "error opening file. maybe not exist yet?");
                    }

                    // remove(Object) drops only the first equal entry; the file is rewritten even
                    // when the league wasn't listed.
                    if (finalDataset.indexOf(league) != -1) {
                        finalDataset.remove(league);
                        cachedLeagues = finalDataset;
                    }
                    Log.d(TAG, "unregister -> removed league " + league + " from dataset");

                    // The file is rewritten before the server is asked, so isLeagueRegistered
                    // already reports false while the request runs; MODE_PRIVATE replaces the old
                    // content.
                    FileOutputStream fos = context.openFileOutput("registeredLeagues", Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(finalDataset);
                    os.close();
                    // A final reference to the same list object, so the rollback edits exactly
                    // what was just written.
                    final ArrayList finalDataset1 = finalDataset;

                    Analytics.unsubscribeLeague(context, league, new Analytics.ChatCallback() {
                        @Override
                        public void onResponse(final boolean success, final int returnCode, final String message) {
                            // Any code other than 200 is a failure, whatever success says. The
                            // league is appended again only if absent, so it lands at the end of
                            // the list rather than in its old place; a failed rewrite is only
                            // logged.
                            if (returnCode != 200) {
                                int index = finalDataset1.indexOf(league);

                                // rollback
                                Log.e(TAG, "error while trying to unregister league. rollback");
                                if (index == -1) {
                                    // item was removed previously. so restore it.
                                    finalDataset1.add(league);
                                    Log.d(TAG, "unregister -> (after error) added league " + league + " in dataset");

                                    cachedLeagues = finalDataset1;
                                    try {
                                        FileOutputStream fos = context.openFileOutput("registeredLeagues", Context.MODE_PRIVATE);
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
                                // A Handler on the context's main looper moves the callback to the
                                // main thread, whichever thread Analytics answers on. If posting
                                // throws, only a log line follows and callback is not called.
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
                    // Reached when reading the list, writing the file or starting the request
                    // throws. The caller then gets success true with code 500 and an empty
                    // message, so results must be judged by the code.
                    Log.e(TAG, "error league unsubsribe " + e.getMessage());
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
     * Same flow and return values as unregisterLeague, except that the league is appended to the
     * list before the server is asked, and removed again if the reply code isn't 200.
     */
    public static boolean registerLeague(final Context context, final String league, final Analytics.ChatCallback callback) {
        if (!NetworkUtil.isOnline(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.nointernet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            registerLeague(context, league, callback);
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
                        FileInputStream fis = context.openFileInput("registeredLeagues");
                        ObjectInputStream is = new ObjectInputStream(fis);
                        finalDataset = (ArrayList) is.readObject();
                        Log.d(TAG, "registered leagues ---> " + finalDataset.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "error opening file. maybe not exist yet?");
                    }


                    Log.d(TAG, "register -> added league " + league + " in dataset");
                    // A league already listed isn't added twice, and cachedLeagues is only updated
                    // when the list grows; the file is rewritten in both cases.
                    if (finalDataset.indexOf(league) == -1) {
                        finalDataset.add(league);
                        cachedLeagues = finalDataset;
                    }

                    FileOutputStream fos = context.openFileOutput("registeredLeagues", Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(finalDataset);
                    os.close();
                    final ArrayList finalDataset1 = finalDataset;

                    Analytics.subscribeLeague(context, league, new Analytics.ChatCallback() {
                        @Override
                        public void onResponse(final boolean success, final int returnCode, final String message) {
                            // Rollback removes the first entry equal to the league by its index
                            // and rewrites the file. Write errors are only logged, and the
                            // callback below runs either way.
                            if (returnCode != 200) {
                                int index = finalDataset1.indexOf(league);

                                // rollback
                                if (index != -1) {
                                    // item was added previously. so remove it again.
                                    finalDataset1.remove(index);
                                    cachedLeagues = finalDataset1;
                                    Log.d(TAG, "register -> (after error) removed league " + league + " from dataset");

                                    try {
                                        FileOutputStream fos = context.openFileOutput("registeredLeagues", Context.MODE_PRIVATE);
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
                    Log.e(TAG, "error league register " + e.getMessage());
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
     * After this, isLeagueRegistered returns false for every league, since opening the missing
     * file throws.
     */
    public static void clearLeagues(Context context) {
        context.deleteFile("registeredLeagues");
        LeagueRegistry.leagues = null;
    }

}
