/*
 * Plain record of a request that could not complete. The static pending list is shared:
 * JsonLoader2 and JsonCallback fill it, and JsonLoader2.clearAll empties it.
 */
package app.loader;

import android.content.Context;

import java.util.ArrayList;

import callbacks.ArrayLoadListener;
import callbacks.ErrorListener;
import callbacks.ResponseListener;

public class PendingRequest {
    public Context context;
    public String url;
    public ErrorListener listener;
    public ArrayLoadListener errorListener;
    public ResponseListener parseListener;
    public static ArrayList<PendingRequest> pending = new ArrayList<PendingRequest>();
}
