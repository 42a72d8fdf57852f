// Stand-in for the app-indexing user-actions client (not served): keeps the actions started and not yet ended.
package appindex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IndexingClient {
    private static IndexingClient instance;
    private final List<IndexAction> currentActions = new ArrayList<>();

    public static synchronized IndexingClient getInstance(Context context) {
        if (instance == null) {
            instance = new IndexingClient();
        }
        return instance;
    }

    public synchronized void start(IndexAction action) {
        currentActions.add(action);
    }

    /** Ends that very action; an action that was not started is ignored. */
    public synchronized void end(IndexAction action) {
        currentActions.remove(action);
    }

    public synchronized List<IndexAction> getCurrentActions() {
        return new ArrayList<>(currentActions);
    }
}
