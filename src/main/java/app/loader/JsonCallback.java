/*
 * Per-request handler that JsonLoader2 fills with the response before calling it. On success it
 * passes the reader to the listener and, with debugFlagN set, writes the body to the cache two
 * seconds later. On error it either queues the request for retry or reports a final load error.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;

import com.melvibex.football.base.application.FootballApplication;

import callbacks.ErrorListener;

class JsonCallback extends ResponseCallback {
    final JsonLoader2 loader;
    final ErrorListener listener;
    final Context context;
    final String url;
    final int ttl;

    JsonCallback(JsonLoader2 loader, ErrorListener listener, Context context, String url, int ttl) {
        this.loader = loader;
        this.listener = listener;
        this.context = context;
        this.url = url;
        this.ttl = ttl;
    }

    @Override
    public void onSuccess() {
        listener.onLoaded(reader);
        if (FootballApplication.debugFlagN) {
            CachePutTask task = new CachePutTask(this);
            // new Handler() binds to the calling thread's Looper, so this needs a Looper thread.
            // The delay lets the listener finish with the reader first, and bytes stay held until
            // CachePutTask clears them.
            new Handler().postDelayed(new ExecuteTaskRunnable(this, task), 2000);
        }

    }

    @Override
    public void onError() {
        // A stopped loader drops the error without telling the listener and keeps its buffers.
        if (loader.stopped) {
            JsonLoader2.getTag();
            return;
        }

        // 404 and 502 end with loadError. Any other failure, including status -1 from a network
        // failure, is queued in PendingRequest.pending and shown as a network error.
        if (statusCode != 404 && statusCode != 502) {
            JsonLoader2.getTag();
            final PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.url = url;
            pendingRequest.context = context;
            pendingRequest.listener = listener;

            PendingRequest.pending.add(pendingRequest);
            JsonLoader.showNetworkError(context, listener);
        } else {
            listener.loadError();
        }
        reader = null;
        body = null;
        key = null;
        stream = null;
        bytes = null;
    }
}
