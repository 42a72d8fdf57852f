/*
 * One method that receives the loaded JSON object.
 */
package callbacks;

import org.json.JSONObject;

/**
 * A pager page that is handed the data its pager loaded.
 */
public interface DataAware {
    void onDataLoaded(JSONObject data);
}
