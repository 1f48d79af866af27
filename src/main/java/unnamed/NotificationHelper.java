/*
 * Builds a notification with the app's push and launcher icons, default sound, vibration and
 * lights, auto-cancel and a single alert; the caller posts it.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;

import fentario.h5.CoreApp;

public abstract class NotificationHelper
{
  public static Notification buildNotification(String title, String message, PendingIntent contentIntent)
  {
    Context context = CoreApp.getInstance();

    Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_push)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
        .setContentTitle(title).setContentText(message).setTicker(title).setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_ALL).setOnlyAlertOnce(true).setContentIntent(contentIntent);

    return builder.build();
  }
}
