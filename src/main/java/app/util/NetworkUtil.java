/*
 * Reports whether any network the system knows of is currently connected.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public abstract class NetworkUtil {

	public static boolean isOnline(Context c) {
		try
		{
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network[] networks = cm.getAllNetworks();
			for (int i = 0; i < networks.length; i++) {
				if (cm.getNetworkInfo(networks[i]).getState().equals(NetworkInfo.State.CONNECTED)) {
					return true;
				}
			}
			return false;
		}
		catch (Exception e)
		{
			// Any failure while checking counts as online, so callers proceed as if connected.
			return true;
		}
    }
	
}
