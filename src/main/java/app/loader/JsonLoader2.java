/*
 * Fetches JSON over a shared OkHttp client and hands a Gson JsonReader to an ErrorListener, with a
 * disk cache active only when FootballApplication.debugFlagN is set. loadJsonInternal tries four
 * paths in order: offline with cacheEnabled serves only from the cache; offline otherwise queues a
 * PendingRequest, tries the cache and then shows a network error; online with addToCache serves an
 * unexpired cached entry; otherwise it sends the request. The client, cache and pending queue are
 * static and shared by every instance. A JsonCallback built per request decides between success
 * and error, and CachePutTask later fills the cache.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.NetworkUtil;

import com.melvibex.football.base.application.FootballApplication;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.TimeUnit;

import callbacks.ErrorListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JsonLoader2 {
    /**
     * Created lazily by initClient and dropped by reset; shared by all loaders.
     */
    public static OkHttpClient client;
    private static String tag = "jsonloader";
    /**
     * Read only when offline, where it makes the cache the sole source.
     */
    public static boolean cacheEnabled;
    /**
     * Built by initCache; stays null unless debugFlagN is set.
     */
    public static DualCache cache;
    /**
     * Checked by JsonCallback.onError, which then ignores the failure.
     */
    public boolean stopped = false;
    public int responseCode = -1;
    public int maxRetries = 3;
    public int priority = 1;

    static String getTag() {
        return tag;
    }


    /**
     * Empties the shared retry queue and clears connectionWarningShown. client is null until initClient runs,
     * so that call is wrapped and any exception from it is ignored.
     */
    public static void clearAll() {
        FootballApplication.connectionWarningShown = false;
        if (PendingRequest.pending != null) {
            PendingRequest.pending.clear();
        }
        try {
            client.dispatcher().queuedCalls().clear();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null instead of throwing when conversion fails, including for a null string. The
     * InputStreamReader uses the default charset, which on Android is UTF-8, matching the encoding
     * above.
     */
    private static JsonReader parseJson(String json) {
        JsonReader reader = null;
        try {
            InputStream inputStream = new ByteArrayInputStream(json.getBytes("UTF-8"));
            Reader r = new InputStreamReader(inputStream);
            reader = new JsonReader(r);
        } catch (Exception ex) {
            Log.e(tag, "error converting json reader " + ex.getMessage());
            ex.printStackTrace();
        }
        return reader;
    }


    /**
     * The next initClient call then builds a fresh client.
     */
    public static void reset() {
        clearAll();
        client = null;
    }

    /**
     * Connects and writes time out after 10 seconds, and reads after 30. A client that already
     * exists is kept as it is.
     */
    public static void initClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
    }

    /**
     * Needs the cache to exist already; a missing entry yields null text and so a null reader.
     */
    public static JsonReader readCached(String url) {
        String cacheId = url.hashCode() + "";
        String json = (String) cache.get(cacheId);
        return parseJson(json);
    }


    /**
     * Builds the cache once, and only when debugFlagN is set. It is disk-only storage capped at
     * 20000000 bytes, with a serializer that stores strings unchanged.
     */
    public void initCache(Context context) {
        if (FootballApplication.debugFlagN && cache == null) {
            CacheSerializer serializer = new CacheSerializer() {
                @Override
                public String toString(Object object) {
                    return object.toString();
                }

                @Override
                public Object fromString(String string) {
                    return string;
                }
            };

            cache = new Builder<String>("football_cache", 1)
                    .noRam()
                    .useSerializerInDisk(20000000, true, serializer, context.getApplicationContext())
                    .build();
        }
    }

    /**
     * Passes ttl 0, so CachePutTask stores no expiry, and a later addToCache lookup for that url
     * finds none and goes to the network.
     */
    public void loadJson(String url, final ErrorListener listener, Context context, boolean addToCache) {
        loadJsonInternal(url, listener, context, addToCache, 0);
    }

    /**
     * Results reach the listener either synchronously from the cache or later through
     * JsonCallback; onPreLoad is called only on the network path.
     */
    public void loadJsonInternal(final String url, final ErrorListener listener, Context context, boolean addToCache, int ttl) {
        if (FootballApplication.debugFlagN && cacheEnabled && !NetworkUtil.isOnline(context)) {
            JsonReader reader = null;
            initCache(context);
            try {
                String key = url.hashCode() + "";
                String cacheString = (String) cache.get(key);
                // No entry, or text that cannot be turned into a reader, ends in loadError.
                if (cacheString != null) {
                    try {
                        reader = parseJson(cacheString);
                    } catch (Exception ex) {
                    }
                }
                if (reader != null) {
                    listener.onLoaded(reader);
                } else {
                    listener.loadError();
                }
            } catch (Exception ex) {
                listener.loadError();
            }
            return;
        }

        if (!NetworkUtil.isOnline(context)) {
            final PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.url = url;
            pendingRequest.context = context;
            pendingRequest.listener = listener;
            // The request is queued before the cache is tried, so it stays queued even when cached
            // data is delivered.
            PendingRequest.pending.add(pendingRequest);
            if (FootballApplication.debugFlagN) {

                JsonReader reader = null;
                initCache(context);
                try {
                    String key = url.hashCode() + "";
                    String cacheString = (String) cache.get(key);
                    if (cacheString != null) {
                        try {
                            reader = parseJson(cacheString);
                        } catch (Exception ex) {
                        }
                    }
                    if (reader != null) {
                        listener.onLoaded(reader);
                        return;
                    }
                } catch (Exception ex) {
                }
            }
            // Reached when debugFlagN is off or when no cached reader was delivered.
            JsonLoader.showNetworkError(context, listener);
            return;
        }


        if (FootballApplication.debugFlagN && addToCache) {
            initCache(context);
            String key = url.hashCode() + "";
            try {
                String expire = (String) cache.get(key + "_expire");
                String jsonReaderCached = (String) cache.get(key);

                // Both the body and its expiry must be present. Example: an entry stored at 1000
                // ms with ttl 60000 expires at 61000, so the cache serves it until the clock
                // reaches 61000, and from then on the request goes out.
                if (expire != null && jsonReaderCached != null) {
                    long expireTime = Long.parseLong((String) cache.get(key + "_expire"));
                    if (System.currentTimeMillis() < expireTime) {
                        try {
                            listener.onLoaded(parseJson(jsonReaderCached));
                            return;
                        } catch (Exception ex) {
                            Log.e(tag, "error processing cached data " + ex.getMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(tag, "no cache available " + ex.getMessage());
            }
        }

        initClient();
        // OkHttp runs these callbacks on its own threads. When the caller had a Looper, results
        // are posted to the main Looper, not necessarily the caller's.
        final boolean postToMain = Looper.myLooper() != null;
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "com/melvibex/football/base/application/json").build();
        listener.onPreLoad();
        // One callback object per request carries the status, body and bytes between the OkHttp
        // thread and the listener.
        final ResponseCallback callback = new JsonCallback(this, listener, context, url, ttl);
        client.newCall(request).enqueue(new Callback() {
            // Covers connection failures and timeouts; statusCode stays -1, so JsonCallback queues
            // a retry.
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(getTag(), "error json request  " + e.getMessage());
                e.printStackTrace();
                if (postToMain) {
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
            public void onResponse(final Call call, Response response) {
                try {
                    // The status and failure flag are set first so that onError can choose between
                    // a retry and a final error.
                    callback.statusCode = response.code();
                    callback.failed = !response.isSuccessful();
                    callback.body = response.body();
                    // Reads the whole body into memory off the main thread; bytes() also closes
                    // the body.
                    callback.bytes = callback.body.bytes();

                    if (postToMain) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback.failed) {
                                    callback.onError();
                                } else {
                                    // The reader is built from the byte copy, which leaves bytes
                                    // intact for the later cache write.
                                    callback.reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(callback.bytes)));
                                    callback.onSuccess();
                                }
                            }
                        });
                    } else {
                        if (callback.failed) {
                            callback.onError();
                        } else {
                            callback.onSuccess();
                        }
                    }
                } catch (Exception ex) {
                    // An exception while reading the body, or from a listener called directly, is
                    // reported through onError.
                    Log.e(getTag(), "error on response loader " + ex.getMessage());
                    ex.printStackTrace();
                    if (postToMain) {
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
