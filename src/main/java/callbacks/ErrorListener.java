/*
 * Same callbacks as ResponseListener, but onLoaded hands over a Gson JsonReader for streaming
 * instead of a parsed object.
 */
package callbacks;

import com.google.gson.stream.JsonReader;

/**
 * Receives a streaming reader over the JSON loaded by JsonLoader2.
 */
public interface ErrorListener {
    void onPreLoad();

    void onLoaded(JsonReader reader);

    void loadError();

    void setRetryAction(LoadError error);
}
