/*
 * Keeps a short search history as a serialized list of "id|type|text|league" strings in a private
 * app file, and turns that list into a suggestion cursor. Both public operations go through
 * loadHistory, which reads the file on a background AsyncTask and hands the list to a
 * HistoryCallback in onPostExecute. addItem edits the list and writes it back through saveList,
 * while queryHistory converts it to a MatrixCursor for a CursorCallback. Results arrive only
 * through callbacks, so callers return before any read or write finishes.
 */
package app.util;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SearchHistory {
    private static String TAG = "SearchSuggestionUtil";
    /**
     * Column order for every row built in queryHistory; each addRow array must list its values in
     * this order.
     */
    private static final String[] HISTORY_COLUMNS = {
            "_id",
            "suggest_text_1",
            "type",
                    "leaguekey",
                    "country"
    };

    /**
     * A missing or unreadable file yields an empty list rather than an error, so the first addItem
     * starts from nothing.
     */
    private void loadHistory(final Context context, final HistoryCallback callback) {
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                ArrayList<String> result = new ArrayList<String>();
                try {
                    FileInputStream fis = context.openFileInput("history_search");
                    ObjectInputStream is = new ObjectInputStream(fis);
                    result = (ArrayList<String>) is.readObject();

                    return result;
                } catch (Exception e) {
                    // empty list
                    return result;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    // A result that is not a list becomes an empty list, so callbacks never
                    // receive null; exceptions thrown by the callback itself are caught and logged
                    // here.
                    if(result != null && result instanceof ArrayList){
                        callback.onHistoryLoaded((ArrayList<String>)result);
                    } else {
                        callback.onHistoryLoaded(new ArrayList<String>());
                    }
                } catch(Exception e){
                    Log.e(TAG, "error getting history #2" + e.getMessage());
                }

            }
        }.execute();
    }

    private void saveHistory(final Context context, final ArrayList history){
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    FileOutputStream fis = context.openFileOutput("history_search", Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fis);
                    os.writeObject(history);
                    os.close();
                } catch (Exception e){
                    Log.e(TAG, "error storing history " + e.getMessage());
                }
                return null;
            }
        }.execute();
    }

    public void addItem(final Context context, final String id, final String text, String leagueKey, final int type) {
        // A null leagueKey is stored as an empty league field.
        final String league = (leagueKey == null) ? "" : leagueKey;

        loadHistory(context, new HistoryCallback(){
            @Override
            public void onHistoryLoaded(ArrayList history) {
                try {
                    // Only one oldest entry is dropped per call: with 11 stored entries this
                    // leaves 10, and the new entry brings the count back to 11.
                    if (history.size() > 10) {
                        history.remove(0);
                    }

                    // entries are stored as id|type|text|league; drop older entries with the same text
                    for (int i = history.size() - 1; i >= 0; i--) {
                        // Walking from the end keeps the remaining indices valid after each
                        // removal; because the new entry is appended afterwards, a repeated search
                        // moves to the newest position.
                        String[] parts = ((String) history.get(i)).split("\\|");

                        if (parts[2].equals(text)) {
                            history.remove(i);
                        }
                    }

                    history.add(id
                            + "|" + type
                            + "|" + text
                            + "|" + league);

                    saveList(SearchHistory.this, context, history);

                } catch (Exception e) {
                    Log.e(TAG, "error storing data " + e.getMessage());
                }

            }
        });
    }

    public void queryHistory(Context context, final CursorCallback callback){

        loadHistory(context, new HistoryCallback() {
            @Override
            public void onHistoryLoaded(ArrayList history) {
                try{
                    MatrixCursor cursor = new MatrixCursor(getColumns());
                    // Newest entries sit at the end of the list, so walking backwards puts the
                    // most recent search in the first row.
                    for (int i = history.size() - 1; i >= 0; i--) {
                        try {
                            // The -1 limit keeps a trailing empty league field, so parts[3] exists
                            // even when no league was stored; a malformed entry fails only its own
                            // row through the inner catch.
                            String[] parts = ((String) history.get(i)).split("\\|", -1);
                            // For type 1 the text goes into _id and the id into suggest_text_1,
                            // with a null leaguekey; type 3 is the same but with an empty
                            // leaguekey; type 2 uses a fixed _id and puts the text into leaguekey;
                            // any other type adds no row.
                            if(parts[1].equals("1")) {
                                cursor.addRow(new String[]{parts[2], parts[0], "1", null, parts[3]});
                            } else if(parts[1].equals("3")){
                                cursor.addRow(new String[]{parts[2], parts[0], "3", "", parts[3]});
                            }
                            else if(parts[1].equals("2")){
                                cursor.addRow(new String[]{"12345", parts[0], "2", parts[2], parts[3]});
                            }
                        } catch (Exception e){
                            Log.e(TAG, "error get cursor item " + e.getMessage());
                        }
                    }
                    callback.onCursorReady(cursor);
                } catch (Exception e){
                    Log.e(TAG, "error get cursor " + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the shared array itself, so writing into it would change the columns of every later
     * cursor.
     */
    static String[] getColumns(){
        return HISTORY_COLUMNS;
    }

    /**
     * Static bridge that lets the anonymous callback in addItem reach the instance method
     * saveHistory.
     */
    static void saveList(SearchHistory h, Context c, ArrayList d){
        h.saveHistory(c, d);
    }

    static String getTag(){
        return TAG;
    }

    public interface CursorCallback {
        void onCursorReady(MatrixCursor c);
    }

    public interface HistoryCallback {
        void onHistoryLoaded(ArrayList history);
    }

}
