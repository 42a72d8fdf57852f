/*
 * Turns a finished HTTP response into a JSONObject for a ResponseListener, the object counterpart
 * of ArrayRequest. JsonLoader.loadObjectImpl fills the inherited response fields and then calls
 * onSuccess or onError. On success, and when FootballApplication.debugFlagN is set, the body is
 * cached under the URL hash two seconds later by a background task. On failure the request is
 * either reported or queued as a PendingRequest carrying the listener in parseListener, so that
 * JsonLoader.retryQueued replays it through loadObject.
 */
package app.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melvibex.football.base.application.FootballApplication;

import org.json.JSONObject;

import callbacks.ResponseListener;

class ObjectRequest extends ResponseCallback {
    final JsonLoader loader;
    final ResponseListener listener;
    final Context context;
    final String url;
    /**
     * Lifetime in milliseconds for the cached copy; 0 stores the body without an _expire entry.
     */
    final int ttl;
    final boolean retry;

    ObjectRequest(JsonLoader loader, ResponseListener listener, Context context, String url, int ttl, boolean retry) {
        this.loader = loader;
        this.listener = listener;
        this.context = context;
        this.url = url;
        this.ttl = ttl;
        this.retry = retry;
    }

    @Override
    public void onSuccess() {
        try {
            JSONObject object = new JSONObject(key);
            listener.onLoaded(object);
        } catch (Exception e) {
            android.util.Log.e(JsonLoader.getTag(), "error parsing string response " + e.getMessage());
            e.printStackTrace();
            listener.loadError();
        }
        // Scheduled even when parsing failed. key is kept alive until CachePutTask clears it after
        // the put.
        if (FootballApplication.debugFlagN) {
            AsyncTask task = new CachePutTask(this);
            new Handler().postDelayed(new DelayedExecutor(this, task), 2000L);
        }
    }

    @Override
    public void onError() {
        // statusCode is whatever JsonLoader set from the response; a transport failure never sets
        // it.
        Log.e(JsonLoader.getTag(), "error loading " + statusCode);
        if (loader.cancelled) {
            JsonLoader.getTag();
            return;
        }
        // 404 and 502 are not queued, because replaying them is not expected to change the result.
        // Everything else is queued, and showNoInternetWarning installs a retry action that drains
        // the whole queue.
        if (retry || statusCode == 404 || statusCode == 502) {
            listener.loadError();
        } else {
            PendingRequest request = new PendingRequest();
            request.url = url;
            request.context = context;
            request.parseListener = listener;
            PendingRequest.pending.add(request);
            // Unlike the array path, the warning is installed here even when
            // connectionWarningShown is already true.
            JsonLoader.showNoInternetWarning(context, listener);
        }
        reader = null;
        body = null;
        key = null;
        stream = null;
        bytes = null;
    }

    class CachePutTask extends AsyncTask {
        final ObjectRequest request;

        CachePutTask(ObjectRequest request) {
            this.request = request;
        }

        protected Void putCache(Void... unused){
            try {
                request.loader.initCache(request.context);
                String key = "" + request.url.hashCode();
                JsonLoader.cache.put(key, request.key);
                // Expiry is now plus ttl: a put at 1000 with ttl 30000 stores 31000, checked by
                // the paused branch of loadObjectImpl.
                if (request.ttl != 0) JsonLoader.cache.put(key + "_expire", "" + (System.currentTimeMillis() + request.ttl));
            } catch (Exception e) {
                android.util.Log.e(JsonLoader.getTag(), "Object error putting cache " + e.getMessage());
                e.printStackTrace();
            }
            // Cleared after the write so the response body is not retained past caching.
            request.reader = null;
            request.body = null;
            request.key = null;
            request.stream = null;
            request.bytes = null;
            return null;
        }

        protected Object doInBackground(Object[] unused) {
            return putCache((Void[]) unused);
        }
    }

    class DelayedExecutor implements Runnable {
        final ObjectRequest request;
        final AsyncTask task;

        DelayedExecutor(ObjectRequest request, AsyncTask task) {
            this.request = request;
            this.task = task;
        }

        public void run() {
          try {
              // AsyncTask.execute throws if the task has already run; any exception is swallowed.
              task.execute(new Void[0]);
          } catch (Exception e) {
          }
        }
    }
}
