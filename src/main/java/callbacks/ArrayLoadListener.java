/*
 * Same shape as ResponseListener and ErrorListener; only the argument type of onLoaded differs.
 */
package callbacks;

import org.json.JSONArray;

/**
 * Receives a JSON array loaded by JsonLoader.
 */
public interface ArrayLoadListener {
    void onPreLoad();

    void onLoaded(JSONArray array);

    void loadError();

    void setRetryAction(LoadError error);
}
