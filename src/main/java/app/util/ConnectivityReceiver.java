package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a Toggle only when the state changes. The flag is static and starts false, so it
 * is shared by all instances, the first connected broadcast posts true, and a first disconnected
 * broadcast posts nothing.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public static String TAG = "networkUpdateReceiver";
    public boolean hasConnection = false;
    private static boolean connected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            hasConnection = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            for (Network network : connectivityManager.getAllNetworks()) {
                // One connected network is enough to count as online.
                if (connectivityManager.getNetworkInfo(network).getState().equals(NetworkInfo.State.CONNECTED)) {
                    hasConnection = true;
                }
            }
            
            if (hasConnection && !connected) {
                //broadcast connected
                connected = true;
                EventBus.getDefault().post(new Toggle(true));
            } else if (!hasConnection && connected) {
                //broadcast disconnect
                connected = false;
                EventBus.getDefault().post(new Toggle(false));
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot determine connection " + e.getMessage());
        }
    }
}
