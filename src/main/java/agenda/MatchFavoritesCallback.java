/*
 * Handles the favorite-matches step. It stores each favorite match key in the fragment's key set
 * and key list, then loads the feed URL saved by the previous step with JsonLoader2, handing it
 * the agenda fragment and its activity.
 */
package agenda;

import android.util.Log;

import callbacks.FavoritesCallback;
import app.loader.JsonLoader2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class MatchFavoritesCallback implements FavoritesCallback {
    final FixtureLoadCallback callback;

    MatchFavoritesCallback(FixtureLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFavoritesLoaded(LinkedHashMap matches) {
        // The chain stops if the fragment's view has gone while favorites were loading.
        if (callback.agenda.getView() == null) return;
        if (matches == null)
            matches = new LinkedHashMap();
        callback.agenda.favoriteKeys = new HashSet<>();
        callback.agenda.favoriteTeamKeyList = new ArrayList<>();

        for (Object item : (Set<Map.Entry>) matches.entrySet()) {
            try {
                // A key that is not a String fails the cast before either add runs, so the set and
                // the list stay in step.
                callback.agenda.favoriteKeys.add((String) (((Map.Entry) item).getKey()));
                callback.agenda.favoriteTeamKeyList.add((String) (((Map.Entry) item).getKey()));
            } catch (Exception e) {
                Log.e(callback.agenda.logTag5, "error filtering list favorites teams " + e.getMessage());
            }
        }

        JsonLoader2 jsonLoader3 = new JsonLoader2();
        String loadMessage = "load url: " + callback.feedUrl;
        // This is the last step; the parsed feed goes to the agenda fragment.
        jsonLoader3.loadJson(callback.feedUrl, callback.agenda, callback.agenda.getActivity(), false);

    }
}
