/*
 * Fetches the Google advertising id and the device's last known location in the background and
 * keeps both in static fields shared by every instance. The constructor posts to the main handler,
 * which starts a worker thread; that thread makes the blocking advertising-id call, creates the
 * fused location client and then calls refreshLocation. refreshLocation only asks Play services
 * for the last location and returns whatever was stored before; the stored value changes later,
 * when the success listener runs. A missing Play services library is caught and logged, not
 * thrown.
 */
package ads;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import log.Logger;

/**
 * Holds the Advertising ID and the last known location.
 */
public class DeviceIdentity
{
    public static final String TAG = "i";
    /**
     * Static, so a later DeviceIdentity overwrites the value seen by all instances; stays null if
     * the lookup fails.
     */
    private static AdvertisingIdClient.Info advertisingInfo;
    private static Location lastLocation;

    /**
     * Null until the worker thread has run; refreshLocation skips the request while it is null.
     */
    private static FusedLocationProviderClient locationClient;
    public DeviceIdentity(final Context context)
    {
        /* We'll create the advertising identification asynchronously */
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // getAdvertisingIdInfo blocks and must not run on the main thread, hence the extra
                // worker thread started from the posted runnable.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Locking the instance means refreshLocation, which is synchronized on
                            // the same object, waits until the client is set up.
                            synchronized(DeviceIdentity.this) {

                                final long startTime = System.currentTimeMillis();
                                try
                                {
                                  // A failure here is only logged, so the location client is still
                                  // created afterwards.
                                  advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                  Logger.getInstance().logDebug(TAG, "Retrieved Google Advertising id in : " + (System.currentTimeMillis() - startTime) + " ms");
                                } catch (Exception e) {
                                    Logger.getInstance().logWarning("Can not retrieve Google Advertising id due to exception: " + e.getMessage());
                                }

                                locationClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
                                refreshLocation();
                            }
                        }
                        catch (NoClassDefFoundError err) {
                            final String error = err.getMessage() == null ? err.toString() : err.getMessage();
                            Logger.getInstance().logWarning("Missing Google play services framework : " + error);
                        } catch (Throwable tx) {
                            Logger.getInstance().logWarning("Can not initialize FusedLocationProviderClient : " + tx.toString());
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Requests the last known location asynchronously and returns the previously fetched one.
     */
    synchronized public Location refreshLocation() {
        final long startTime = System.currentTimeMillis();
        if (DeviceIdentity.locationClient!=null) {
            // getLastLocation returns a Task; the stored location is updated only when that Task
            // succeeds.
            final Task location = DeviceIdentity.locationClient.getLastLocation();
            if (location != null) {
                location.addOnSuccessListener(new OnSuccessListener()
                {
                    public void handleLocation(Location loc)
                    {
                        synchronized(this) {
                            // Runs later on the listener's thread, so the value returned by this
                            // call is still the earlier one.
                            lastLocation = loc;
                            long elapsed_time = System.currentTimeMillis() - startTime;
                            Logger.getInstance().logDebug(TAG, "Took " + elapsed_time + "ms to fetch location " + lastLocation);
                        }
                    }

                    @Override
                    public void onSuccess(Object loc) { handleLocation((Location) loc); }
                });
            }
        }
        // On the first call this is usually null; a later call returns the location stored by an
        // earlier request, e.g. the second call returns the first call's result.
        return lastLocation;
    }
}
