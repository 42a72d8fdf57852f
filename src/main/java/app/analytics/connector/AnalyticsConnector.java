package app.analytics.connector;

import android.os.Bundle;

/**
 * Entry point for logging events, setting user properties and registering listeners. Every call
 * carries an origin string that the implementation checks before acting.
 */
public interface AnalyticsConnector {

    /**
     * Handle returned when a listener is registered.
     */
    interface ConnectorRegistration {
    }

    /** Listener for registered messages */
    interface ConnectorListener {
        /**
         * Called when a message is triggered.
         */
        void onMessageTriggered(int i, Bundle params);
    }

    /**
     * Logs an app event.
     *
     * @param origin The Origin of this event.
     * @param name The name of the event to log.
     * @param params Parameters to log.
     */
    void logEvent(String origin, String name, Bundle params);

    /**
     * Register notifications for the given origin.
     *
     * @param origin the provided origin.
     * @param listener receiver for notifications.
     * @return a handle for the registration.
     */
    ConnectorRegistration registerListener(String origin, ConnectorListener listener);

    /**
     * Set a user property to the given value.
     *
     * @param origin The Origin of this user property.
     * @param name The name of this user property.
     * @param value The value of this user property.
     */
    void setUserProperty(String origin, String name, Object value);
}
