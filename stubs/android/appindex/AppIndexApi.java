// Stand-in for the app-indexing index API (not served): records the entries started, one per url, in memory.
package appindex;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppIndexApi {
    private static AppIndexApi instance;
    private final Map<String, IndexEntry> entries = new LinkedHashMap<>();

    public static synchronized AppIndexApi getInstance(Context context) {
        if (instance == null) {
            instance = new AppIndexApi();
        }
        return instance;
    }

    /** A later entry for the same url replaces the earlier one. */
    public synchronized void start(IndexEntry entry) {
        entries.put(entry.url, entry);
    }

    public synchronized List<IndexEntry> getEntries() {
        return new ArrayList<>(entries.values());
    }
}
