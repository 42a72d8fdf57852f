/*
 * Fetches JSON arrays, JSON objects or raw strings over OkHttp, using the shared
 * JsonLoader2.client, and hands results to listener callbacks. Array and object loads check
 * connectivity first. When offline they try a disk cache keyed by the URL hash, and otherwise
 * append a PendingRequest to the static PendingRequest.pending list. They then install a retry
 * action that drains that list through retryQueued, which replays each entry with a fresh loader.
 * Online loads may first serve an unexpired cached copy. Otherwise they enqueue the request and
 * route the response to an ArrayRequest or ObjectRequest, posting to the main looper when the
 * caller ran on a looper thread.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.NetworkUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import com.melvibex.football.base.application.FootballApplication;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import callbacks.ArrayLoadListener;
import callbacks.CreativeLoadListener;
import callbacks.ErrorListener;
import callbacks.LoadError;
import callbacks.ResponseListener;

public class JsonLoader {
    private static String TAG = "jsonloader";
    private int maxRetries = 3;
    public boolean paused = false;
    /**
     * Read by ArrayRequest and ObjectRequest onError: when set, failures are dropped without
     * notifying the listener or queuing a retry.
     */
    public boolean cancelled = false;
    public int lastStatus = -1;
    /**
     * Static and shared by every loader; it gates the offline cache-read branch in loadArrayImpl
     * and loadObjectImpl.
     */
    public static boolean cacheReady;
    /**
     * Single disk cache shared by all loaders, created lazily by initCache and written by the
     * request classes' CachePutTask.
     */
    public static DualCache cache;

    public boolean readFromCache = true;
    public int maxAttempts = 3;

    public int priority = 1;

    static String getTag(){
        return JsonLoader.TAG;
    }

    /**
     * Also resets connectionWarningShown, so the next offline load installs a fresh retry action.
     */
    public static void clearQueue() {
        FootballApplication.connectionWarningShown = false;
        ArrayList<PendingRequest> pending = PendingRequest.pending;
        if (pending != null) {
            pending.clear();
        }
    }

    public static void resetQueue() {
        clearQueue();
    }

    /**
     * Called from the retry actions installed by the warning methods.
     */
    public static void retryQueued() {

        FootballApplication.connectionWarningShown = false;
        // Walks from the end so that remove(i) never shifts an index still to be visited. Requests
        // re-queued during the loop, because the device is still offline, are appended past i and
        // are not visited again in this pass.
        for (int i = PendingRequest.pending.size() - 1; i >= 0; i--) {
            PendingRequest request = (PendingRequest) PendingRequest.pending.get(i);
            PendingRequest.pending.remove(i);

            // Which listener field is set decides the replay: parseListener replays an object
            // load, errorListener an array load, and listener a JsonLoader2 load. All of them use
            // paused false, so the cached-copy shortcut is skipped.
            if (request.parseListener != null) {
                JsonLoader loader1 = new JsonLoader();
                loader1.loadObject(request.url, request.parseListener, request.context, false);
            } else if (request.errorListener != null) {
                JsonLoader loader1 = new JsonLoader();
                loader1.loadArray(request.url, request.errorListener, request.context, false);
            } else if (request.listener != null) {
                JsonLoader2 loader1 = new JsonLoader2();
                loader1.loadJson(request.url, request.listener, request.context, false);
            }
        }
    }

    /**
     * Marks the warning as shown so later offline array loads skip installing another action. The
     * one retry action drains the whole queue, including those later entries.
     */
    public static void waitForConnection(Context context, final ArrayLoadListener listener) {
        boolean debug = FootballApplication.debug;
        FootballApplication.connectionWarningShown = true;

        listener.setRetryAction(new LoadError() {
            @Override
            public void retry() {
                retryQueued();
            }
        });
    }

    public static void showNoInternetWarning(Context context, final ResponseListener listener) {
        boolean debug = FootballApplication.debug;
        FootballApplication.connectionWarningShown = true;


        listener.setRetryAction(new LoadError() {
            @Override
            public void retry() {
                retryQueued();
            }
        });
    }

    public static void showNetworkError(Context context, final ErrorListener listener) {
        boolean debug = FootballApplication.debug;
        FootballApplication.connectionWarningShown = true;
        listener.setRetryAction(new LoadError() {
            @Override
            public void retry() {
                retryQueued();
            }
        });
    }

    /**
     * Builds the cache once per process; later calls return at once because cache is static.
     */
    public void initCache(Context context) {
        if (cache != null) return;
        // Values are stored as plain strings, so readers cast cache.get results to String and
        // parse the JSON themselves.
        final CacheSerializer serializer = new CacheSerializer() {
            public Object fromString(String string){
                return string;
            }
            public String toString(Object object)
            {
                return object.toString();
            }
        };
        // Disk only, with a disk size limit of 20000000. The application context is used so the
        // static cache does not keep the caller's context alive.
        cache = new Builder("football_cache", 1).noRam().useSerializerInDisk(20000000, true, serializer, context.getApplicationContext()).build();
    }

    public void loadArray(final String url, final ArrayLoadListener listener, final Context context, final boolean paused) {
        // A ttl of 0 means a successful response is cached without an expiry entry.
        loadArrayWithTtl(url, listener, context, paused, 0);
    }

    public void loadArrayWithTtl(final String url, final ArrayLoadListener listener, final Context context, final boolean paused, final int ttl) {
        loadArrayImpl(url, listener, context, paused, ttl, false);
    }

    public void loadArrayImpl(final String url, final ArrayLoadListener listener, final Context context, final boolean paused, final int ttl, final boolean retry) {
        // if  no internet strategy is to read cache and queue the request to execute listener later
        if (FootballApplication.debugFlagN && cacheReady && !NetworkUtil.isOnline(context)) {
            initCache(context);
            try {
                JSONArray array = null;
                String key = "" + url.hashCode();
                String str = (String) cache.get(key);
                // A cached body that fails to parse is treated like a miss, so the request falls
                // through to the queue.
                if (str != null) try {
                    array = new JSONArray(str);
                } catch (Exception e) {
                }
                if (array != null) {
                    listener.onLoaded(array);
                    return;
                }
                // Cache miss: the load is queued for retryQueued, and the listener still receives
                // loadError below.
                PendingRequest request = new PendingRequest();
                request.url = url;
                request.context = context;
                request.errorListener = listener;
                PendingRequest.pending.add(request);
                waitForConnection(context, listener);
            } catch (Exception e) {
                listener.loadError();
            }
            listener.loadError();
            return;
        }

        if (!NetworkUtil.isOnline(context)) {
            PendingRequest request = new PendingRequest();
            request.url = url;
            request.context = context;
            request.errorListener = listener;
            PendingRequest.pending.add(request);
            // If a warning is already up, its retry action will replay this queued entry too, so
            // no second action is installed.
            if (FootballApplication.connectionWarningShown == true) {
                return;
            }
            waitForConnection(context, listener);
            return;
        }

        // When paused, a cached body is served only if an _expire entry exists and lies in the
        // future. For example, expire = now + 5000 serves the cache, while an expire already past
        // falls through to the network. A body cached with ttl 0 has no expiry of its own and is
        // not served here.
        if (FootballApplication.debugFlagN && paused) {
            initCache(context);
            String key = "" + url.hashCode();
            try {
                String expire = (String) cache.get(key + "_expire");
                String cachedValue = (String) cache.get(key);

                if (expire != null && cachedValue != null) {
                    // A non-numeric expiry throws NumberFormatException, which the outer catch
                    // logs before the network load proceeds.
                    long e = Long.parseLong((String) cache.get(key + "_expire"));

                    if (System.currentTimeMillis() < e) {
                        try {
                            JSONArray array = new JSONArray(cachedValue);
                            listener.onLoaded(array);
                            return;
                        } catch (Exception ex) {
                            Log.e(TAG, "error processing cached data " + ex.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "no cache available " + e.getMessage());
            }
        }

        JsonLoader2.initClient();

        // True when the calling thread has a looper. Results are then posted to the main looper;
        // otherwise they run on the OkHttp callback thread.
        final boolean isui = Looper.myLooper() != null;
        final Request httpRequest = new Request.Builder().url(url).header("Content-Type", "com/melvibex/football/base/application/json").build();
        // onPreLoad fires only on the network path, never for results served from the cache.
        listener.onPreLoad();

        // ArrayRequest holds this loader so its onError can check cancelled.
        final ResponseCallback callback = new ArrayRequest(this, listener, context, url, ttl, retry);



        JsonLoader2.client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.e(getTag(), "error json request  " + e.getMessage());
                e.printStackTrace();

                if (isui) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Status and failure flag are set before the body is read, so onError can
                    // still tell 404 and 502 apart from other failures. failed is true for any
                    // non-2xx code.
                    callback.statusCode = response.code();
                    callback.failed = !response.isSuccessful();
                    callback.body = response.body();
                    // Reads the whole body into memory as a string. An exception while reading is
                    // routed to onError by the catch below.
                    callback.key = callback.body.string();
                    if(isui) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback.failed) callback.onError();
                                else callback.onSuccess();
                            }
                        });
                    } else {
                        if(callback.failed) callback.onError();
                        else callback.onSuccess();
                    }
                } catch (Exception e) {
                    android.util.Log.e(getTag(), "error on response loader " + e.getMessage());
                    e.printStackTrace();
                    if (isui) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                               callback.onError();
                            }
                        });
                    } else {
                        callback.onError();
                    }
                }
            }
        });
    }

    public void loadObject(final String url, final ResponseListener listener, final Context context, final boolean paused) {
        // The paused argument is not forwarded; false and a ttl of 0 are passed, so this entry
        // point never takes the paused cache shortcut.
        loadObjectWithTtl(url, listener, context, false, 0);
    }

    public void loadObjectWithTtl(final String url, final ResponseListener listener, final Context context, final boolean paused, final int ttl) {
        loadObjectImpl(url, listener, context, paused, ttl, false);
    }

    public void loadObjectImpl(final String url, final ResponseListener listener, final Context context, final boolean paused, final int ttl, final boolean retry) {
        // if  no internet strategy is to read cache and queue the request to execute listener later
        if (cacheReady && !NetworkUtil.isOnline(context)) {
            initCache(context);
            try {
                JSONObject object = null;
                String key = "" + url.hashCode();
                String str = (String) cache.get(key);
                if (str != null) try {
                    object = new JSONObject(str);
                } catch (Exception e) {
                }
                if (object != null) {
                    listener.onLoaded(object);
                    return;
                }
                PendingRequest request = new PendingRequest();
                request.url = url;
                request.context = context;
                request.parseListener = listener;
                PendingRequest.pending.add(request);
                // Installs the retry action even when a warning is already shown, unlike the plain
                // offline branch below.
                showNoInternetWarning(context, listener);
            } catch (Exception e) {
                android.util.Log.e(TAG, "error cache " + e.getMessage());
            }
            return;
        }

        // The request is queued before the cache is read. On a cache hit the listener gets the
        // cached object now, and the queued entry still reloads from the network on the next
        // retryQueued.
        if (!NetworkUtil.isOnline(context)) {
            PendingRequest request = new PendingRequest();
            request.url = url;
            request.context = context;
            request.parseListener = listener;
            PendingRequest.pending.add(request);
            initCache(context);
            try {
                JSONObject object = null;
                String key = "" + url.hashCode();
                String str = (String) cache.get(key);
                if (str != null) try {
                    object = new JSONObject(str);
                } catch (Exception e) {
                }
                if (object != null) {
                    listener.onLoaded(object);
                    return;
                }
            } catch (Exception e) {
                // Cache failure reports loadError but still continues to the warning check below.
                listener.loadError();
            }
            if (FootballApplication.connectionWarningShown == true) {
                return;
            }
            showNoInternetWarning(context, listener);
            return;
        }

        // Same expiry rule as the array path, without the debugFlagN condition.
        if (paused) {
            initCache(context);
            String key = "" + url.hashCode();
            try {

                String expire = (String) cache.get(key + "_expire");
                String cachedValue = (String) cache.get(key);

                if (expire != null && cachedValue != null) {
                    long e = Long.parseLong((String) cache.get(key + "_expire"));

                    if (System.currentTimeMillis() < e) {
                        try {
                            JSONObject object = new JSONObject(cachedValue);
                            listener.onLoaded(object);
                            return;
                        } catch (Exception ex) {
                            Log.e(TAG, "error processing cached data " + ex.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "no cache available " + e.getMessage());
            }
        }

        JsonLoader2.initClient();
        final boolean isui = Looper.myLooper() != null;
        final Request httpRequest = new Request.Builder().url(url).header("Content-Type", "com/melvibex/football/base/application/json").build();
        listener.onPreLoad();

        // ObjectRequest handles the result: it parses a JSONObject on success, and on failure
        // either reports or queues.
        final ResponseCallback callback = new ObjectRequest(this, listener, context, url, ttl, retry);

        JsonLoader2.client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.e(getTag(), "error json request  " + e.getMessage());
                e.printStackTrace();
                if (isui) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    callback.statusCode = response.code();
                    // Any non-2xx status takes the onError path in ObjectRequest, which logs the
                    // code before deciding.
                    callback.failed = !response.isSuccessful();
                    callback.body = response.body();
                    callback.key = callback.body.string();
                    if(isui) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback.failed) callback.onError();
                                else callback.onSuccess();
                            }
                        });
                    } else {
                        if(callback.failed) callback.onError();
                        else callback.onSuccess();
                    }
                } catch (Exception e) {
                    android.util.Log.e(getTag(), "error on response loader " + e.getMessage());
                    e.printStackTrace();
                    if (isui) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError();
                            }
                        });
                    } else {
                        callback.onError();
                    }
                }
            }
        });
    }

    // load string
    public void loadString(final String url, final CreativeLoadListener listener, final Context context, final boolean paused) {
        // String loads use no cache, no offline check and no retry queue; every failure simply
        // reaches listener.loadError.
        JsonLoader2.initClient();
        final boolean isui = Looper.myLooper() != null;
        final Request httpRequest = new Request.Builder().url(url).header("Content-Type", "com/melvibex/football/base/application/json").build();
        listener.onPreLoad();

        final ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess() {
                try {
                    // key is passed through unparsed, as the raw body text.
                    listener.loadComplete(key);
                } catch (Exception e) {
                    android.util.Log.e(getTag(), "error parsing string response " + e.getMessage());
                    e.printStackTrace();
                    listener.loadError();
                }
            }
            @Override
            public void onError() {
                // When cancelled is set, errors are dropped silently. The buffered fields are then
                // left as they are, because the early return skips the clearing below.
                if (cancelled) {
                    return;
                }
                listener.loadError();
                // Fields are cleared only on error; a successful callback keeps the body text
                // referenced by key.
                reader = null;
                body = null;
                key = null;
                stream = null;
                bytes = null;
            }
        };

        JsonLoader2.client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.e(getTag(), "error json request  " + e.getMessage());
                e.printStackTrace();

                if (isui) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();

                        }
                    });
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    callback.statusCode = response.code();
                    callback.failed = !response.isSuccessful();
                    callback.body = response.body();
                    // A body-read failure here lands in the catch, which sends it to onError just
                    // as the array and object paths do.
                    callback.key = callback.body.string();
                    if(isui) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback.failed) callback.onError();
                                else callback.onSuccess();
                            }
                        });
                    } else {
                        if(callback.failed) callback.onError();
                        else callback.onSuccess();
                    }

                } catch (Exception e) {
                    android.util.Log.e(getTag(), "error on response loader " + e.getMessage());
                    e.printStackTrace();
                    if (isui) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError();
                            }
                        });
                    } else {
                        callback.onError();
                    }
                }
            }
        });
    }
}
