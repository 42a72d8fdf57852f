/*
 * Builds an Android NotificationChannel from an id, display name and importance level.
 */
package app.channel;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
   public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
      return new NotificationChannel(id, name, importance);
   }
}
