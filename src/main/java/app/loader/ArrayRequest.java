/*
 * Turns a finished HTTP response into a JSON array for an ArrayLoadListener. On failure it either
 * reports the error or queues the request for a later retry. JsonLoader.loadArrayImpl builds one
 * of these per network call, fills the inherited response fields (status code, and the body text
 * in key), then calls onSuccess or onError. When FootballApplication.debugFlagN is set, a
 * successful body is written to the shared disk cache two seconds later on a background task,
 * which then clears the buffered response fields.
 */
package app.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melvibex.football.base.application.FootballApplication;

import org.json.JSONArray;

import callbacks.ArrayLoadListener;

class ArrayRequest extends ResponseCallback {
        final JsonLoader loader;
        final ArrayLoadListener listener;
        final Context context;
        final String url;
        /**
         * Cache lifetime in milliseconds, added to the current time when the body is cached; 0
         * means no expiry entry is written.
         */
        final int ttl;
        /**
         * When true, every error goes straight to the listener instead of into the retry queue.
         */
        final boolean retry;

        ArrayRequest(JsonLoader loader, ArrayLoadListener listener, Context context, String url, int ttl, boolean retry) {
            this.loader = loader;
            this.listener = listener;
            this.context = context;
            this.url = url;
            this.ttl = ttl;
            this.retry = retry;
        }

        public void onSuccess() {
            try {
                // key holds the full response body text that JsonLoader read before this callback
                // ran.
                JSONArray array = new JSONArray(key);
                listener.onLoaded(array);
            } catch (Exception e) {
                Log.e(JsonLoader.getTag(), "error parsing string response " + e.getMessage());
                e.printStackTrace();
                listener.loadError();
            }
            // Caching is scheduled whether or not parsing succeeded. The response fields are not
            // cleared here because CachePutTask still reads key two seconds later.
            if (FootballApplication.debugFlagN) {
                AsyncTask task = new CachePutTask(this);
                // new Handler() binds to the looper of the thread running onSuccess, which is the
                // main looper when the load started on a looper thread.
                new Handler().postDelayed(new DelayedExecutor(this, task), 2000L);
            }
        }

        public void onError() {
            if (loader.cancelled) {
                JsonLoader.getTag();
                return;
            }
            // Retried requests and 404 and 502 responses are reported at once. Every other
            // failure, including transport errors, is queued in PendingRequest.pending so that
            // JsonLoader.retryQueued can replay it through loadArray.
            if (retry || statusCode == 404 || statusCode == 502) {
                listener.loadError();
            } else {
                JsonLoader.getTag();
                PendingRequest request = new PendingRequest();
                request.url = url;
                request.context = context;
                request.errorListener = listener;
                PendingRequest.pending.add(request);
                JsonLoader.waitForConnection(context, listener);
            }
            // Releases the buffered response data once the error has been handled.
            reader = null;
            body = null;
            key = null;
            stream = null;
            bytes = null;
        }

        class CachePutTask extends AsyncTask {
            final ArrayRequest request;

            CachePutTask(ArrayRequest request) {
                this.request = request;
            }

            protected Void putCache(Void... unused) {
                try {
                    request.loader.initCache(request.context);
                    // The key is the URL's hashCode as a decimal string, the same key that
                    // JsonLoader.loadArrayImpl looks up.
                    String key = "" + request.url.hashCode();
                    JsonLoader.cache.put(key, request.key);
                    // Expiry is an absolute time: with ttl 60000 and a put at time T, the entry
                    // holds T + 60000, and a paused load serves the cached body until then.
                    if (request.ttl != 0) JsonLoader.cache.put(key + "_expire", "" + (System.currentTimeMillis() + request.ttl));
                } catch (Exception e) {
                    Log.e(JsonLoader.getTag(), "Object error putting cache " + e.getMessage());
                    e.printStackTrace();
                }
                // Cleared only after the put, since the cached write was the last reader of the
                // body.
                request.reader = null;
                request.body = null;
                request.key = null;
                request.stream = null;
                request.bytes = null;
                return null;
            }

            protected Object doInBackground(Object[] unused) {
                // Runs on the AsyncTask background thread, so the disk write stays off the thread
                // that delivered the result.
                return putCache((Void[])unused);
            }
        }

        class DelayedExecutor implements Runnable {
            final ArrayRequest request;
            final AsyncTask task;
            DelayedExecutor(ArrayRequest request, AsyncTask task) {
                this.request = request;
                this.task = task;
            }
            public void run() {
                try {
                    // AsyncTask.execute throws if the task was already executed; any exception
                    // here is swallowed.
                    task.execute(new Void[0]);
                } catch (Exception e) {
                }
            }
        }
    }
