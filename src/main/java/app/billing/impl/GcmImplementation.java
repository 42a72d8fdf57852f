/*
 * Backs GcmService with Google Play services. promptUpdate asks Play services to make itself
 * available for an activity, and register hands the whole availability check to
 * GcmUtils.checkPlayServices with event posting on. getRegistrationId reads a stored id from the
 * app's default shared preferences.
 */
package app.billing.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

public class GcmImplementation implements GcmService
{
    private String tag = "GCMImplementation";

    @Override
    public void promptUpdate(Activity activity)
    {
        try
        {
            GoogleApiAvailability googleApiAvailability =  GoogleApiAvailability.getInstance();
            googleApiAvailability.makeGooglePlayServicesAvailable(activity);
        }
        catch (Exception e)
        {
            // Prompt failures are only logged, so callers get no signal that nothing was shown.
            Log.e(tag, "error show g oogle play update " + e.getMessage());
        }
    }

    @Override
    public boolean register(Context context, boolean override)
    {
        return GcmUtils.checkPlayServices(context, true);
    }

    @Override
    public String getRegistrationId(Context context)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Null means no id is stored under this key.
        return prefs.getString("gcm_reg_id", null);
    }
}
