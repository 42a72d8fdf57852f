/*
 * Checks whether Google Play services can be used. It first asks Play services to make itself
 * available, then reads the status code. It returns true only on success and posts an EventBus
 * event when the failure is one the user can resolve.
 */
package app.billing.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.util.PlayServicesEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.greenrobot.eventbus.EventBus;

public abstract class GcmUtils
{
    private static String tag = "GcmUtils";

    // Posts an event when the user can resolve the missing play services
    public static boolean checkPlayServices(Context context, boolean fireEvent)
    {
        try
        {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // Needs an Activity; any other Context throws here, the exception is logged, and the
            // status check below still runs.
            googleApiAvailability.makeGooglePlayServicesAvailable((Activity) context);
        }
        catch (Exception e)
        {
            Log.e(tag, "error making playservices available " + e.getMessage());
        }

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(context);

        StringBuilder builder = new StringBuilder();
        builder.append("playservices call resultcode=").append(resultCode);

        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (googleAPI.isUserResolvableError(resultCode))
            {
                EventBus.getDefault().post(new PlayServicesEvent(true, resultCode, 9000, fireEvent));
            }
            else
            {
                Log.i(tag, "This device is not supported.");
            }
            // Every non-success code returns false, whether or not an event was posted.
            return false;
        }
        return true;
    }
}
