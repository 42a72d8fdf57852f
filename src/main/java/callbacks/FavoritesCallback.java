/*
 * The raw LinkedHashMap keeps insertion order, which is how the saved order survives.
 */
package callbacks;

import java.util.LinkedHashMap;

/**
 * Receives the stored favorites, in their saved order.
 */
public interface FavoritesCallback {
    void onFavoritesLoaded(LinkedHashMap favorites);
}
