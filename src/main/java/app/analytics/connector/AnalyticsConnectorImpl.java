/*
 * Keeps one process-wide AnalyticsConnector that passes events and user properties to an
 * AppMeasurementSdk and holds at most one listener object per origin. getInstance creates that
 * instance once under double-checked locking, and every later call returns it whatever its
 * arguments. logEvent and setUserProperty run a chain of a_2 checks and return silently on the
 * first false result, so callers get no signal that a call was dropped. registerListener accepts
 * only the origins "fiam" and "clx" and stores an object built from the SDK and the listener in
 * the shared map.
 */
package app.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzdy;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import g8.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import u8.d_2;

public class AnalyticsConnectorImpl implements AnalyticsConnector {

    /**
     * Volatile so the unsynchronized first check in getInstance sees either null or a fully
     * constructed instance.
     */
    private static volatile AnalyticsConnector instance;
    private final AppMeasurementSdk appMeasurement;
    /**
     * Maps an origin to its listener object; a ConcurrentHashMap rejects null values, so the get
     * check in hasListener agrees with containsKey.
     */
    final Map listeners;

    /**
     * Gets the singleton instance of {@link AnalyticsConnector}
     */

    public static AnalyticsConnector getInstance(
            f_2 startupHelper,
            Context context,
            d_2 eventBus) {
        Preconditions.checkNotNull(startupHelper);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(eventBus);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // When startupHelper.t() is true, the one-entry bundle carries
                    // dataCollectionDefaultEnabled taken from startupHelper.s(); otherwise it
                    // stays empty.
                    if (startupHelper.t()) {
                        eventBus.b(g8.b_2.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", startupHelper.s());
                    }
                    // Only the first call that gets here builds the instance, so context,
                    // startupHelper and eventBus passed on later calls have no effect.
                    instance = new AnalyticsConnectorImpl(zzdy.zza(context, null, null, null, bundle).zzb());
                }
            }
        }
        return instance;
    }

    /**
     * Checks whether a listener is registered for the given origin.
     *
     * @param s origin string of the event.
     * @return whether a listener is registered for the origin
     */
    private final boolean hasListener(String s) {
        return !s.isEmpty() && listeners.containsKey(s) && listeners.get(s) != null;
    }

    @Override
    public AnalyticsConnector.ConnectorRegistration registerListener(String s, AnalyticsConnector.ConnectorListener listener) {
        Object obj;
        Preconditions.checkNotNull(listener);
        if (!com.google.firebase.analytics.connector.internal.a_2.g(s)) {
            return null;
        }
        // A second registration for the same origin returns null and keeps the first object; for
        // example, registering "clx" twice yields a handle, then null.
        if (hasListener(s)) {
            return null;
        }
        AppMeasurementSdk appMeasurement = this.appMeasurement;
        if ("fiam".equals(s)) {
            obj = new com.google.firebase.analytics.connector.internal.d_2(appMeasurement, listener);
        } else if ("clx".equals(s)) {
            obj = new com.google.firebase.analytics.connector.internal.f_2(appMeasurement, listener);
        } else {
            // Any other origin that passes a_2.g gets no object, and the method returns null.
            obj = null;
        }
        if (obj != null) {
            listeners.put(s, obj);
            return new ConnectorRegistration() {};
        }
        return null;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null params becomes an empty Bundle so every check and the final log receive a
        // non-null bundle.
        if (params == null) {
            params = new Bundle();
        }
        if (!com.google.firebase.analytics.connector.internal.a_2.g(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.a_2.c(name, params)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.a_2.e(origin, name, params)) {
            return;
        }
        // Reached only after a_2.g, a_2.c and a_2.e have all returned true, and runs on params
        // before they are logged.
        com.google.firebase.analytics.connector.internal.a_2.b(origin, name, params);
        appMeasurement.logEvent(origin, name, params);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.a_2.g(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.a_2.d(origin, name)) {
            return;
        }
        appMeasurement.setUserProperty(origin, name, value);
    }

    private AnalyticsConnectorImpl(AppMeasurementSdk appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        listeners = new ConcurrentHashMap();
    }
}
