/*
 * Four callbacks for one JSON object load, including a hook that receives a retry action.
 */
package callbacks;

import org.json.JSONObject;

/**
 * Receives a JSON object loaded by JsonLoader.
 */
public interface ResponseListener {
    void onPreLoad();

    void onLoaded(JSONObject object);

    void loadError();

    void setRetryAction(LoadError error);
}
