/*
 * Handles the favorite-teams step of the agenda load. It rebuilds the fragment's team-order list
 * and name set from each map value's second '|' field, then requests favorite matches, passing
 * itself on so the next step can reach the fragment and the feed URL.
 */
package agenda;

import android.util.Log;

import callbacks.FavoritesCallback;
import app.util.MatchRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class FixtureLoadCallback implements FavoritesCallback {

    final AgendaFragment agenda;
    final String feedUrl;

    FixtureLoadCallback(AgendaFragment agenda, String feedUrl) {
        this.agenda = agenda;
        this.feedUrl = feedUrl;
    }

    @Override
    public void onFavoritesLoaded(LinkedHashMap map) {
        // The result can arrive after the fragment's view is gone, and then the chain stops here.
        if (agenda.getView() == null) return;
        if (map == null) map = new LinkedHashMap();
        // Fresh collections replace the old ones, so repeated refreshes do not pile up names.
        agenda.orderedTeamNames = new HashSet<String>();
        agenda.teamOrderList = new ArrayList<String>();
        for (Map.Entry<String, String> item : ((Set<Map.Entry<String, String>>) map.entrySet())) {
            try {
                // A value "x|Name" yields "Name"; a value without '|' throws on parts[1], is
                // logged and skipped.
                String parts[] = item.getValue().split("\\|");
                agenda.teamOrderList.add(parts[1]);
                agenda.orderedTeamNames.add(parts[1]);
            } catch (Exception e) {
                Log.e(agenda.logTag5, "error filtering list favorites teams " + e.getMessage());
            }
        }

        MatchRegistry.loadFavorites(agenda.getContext(), new MatchFavoritesCallback(this));
    }
}
