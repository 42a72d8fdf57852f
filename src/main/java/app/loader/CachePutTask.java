/*
 * Runs on a background thread to store one response body, decoded as UTF-8, in the shared
 * JsonLoader2 disk cache. It adds an expiry entry when ttl is nonzero, then drops the callback's
 * response buffers.
 */
package app.loader;

import android.os.AsyncTask;
import android.util.Log;

class CachePutTask extends AsyncTask<Void, Void, Void> {
    final JsonCallback callback;

    CachePutTask(JsonCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            callback.loader.initCache(callback.context);
            // Uses the same key scheme JsonLoader2 reads: a url hash of -12345 gives key "-12345"
            // and expiry key "-12345_expire".
            String key = callback.url.hashCode() + "";
            JsonLoader2.cache.put(key, new String(callback.bytes, "UTF-8"));
            JsonLoader2.getTag();
            new StringBuilder().append("Object internet -> cache result for url:").append(callback.url)
                    .append(" offline key:").append(key);
            if (callback.ttl != 0) {
                JsonLoader2.getTag();
                new StringBuilder().append("put expire time (").append(callback.ttl).append(") on cached object");
                // The expiry is an absolute time in epoch milliseconds stored as text, so ttl
                // counts milliseconds.
                JsonLoader2.cache.put(key + "_expire", (System.currentTimeMillis() + callback.ttl) + "");
            }
        } catch (Exception ex) {
            Log.e(JsonLoader2.getTag() , "Object error putting cache " + ex.getMessage());
            ex.printStackTrace();
        }
        // Runs whether or not the cache writes succeeded.
        callback.reader = null;
        callback.body = null;
        callback.key = null;
        callback.stream = null;
        callback.bytes = null;
        return null;
    }

}
