/*
 * Base for per-request callbacks: the loader sets these package-private fields from the response,
 * then calls onSuccess or onError.
 */
package app.loader;

import com.google.gson.stream.JsonReader;

import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class ResponseCallback {
    JsonReader reader;
    ResponseBody body;
    String key;
    boolean failed = false;
    int statusCode = -1;
    InputStream stream;
    byte[] bytes;

    public abstract void onSuccess();

    public abstract void onError();
}
