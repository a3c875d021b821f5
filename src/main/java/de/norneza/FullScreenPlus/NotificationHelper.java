package de.norneza.FullScreenPlus;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Helper class for dealing with different notification APIs.
 * 
 * Method updateNotification must be called each time when the
 * notification state must be updated, for example when the
 * preference to show or hide the notification was changed.
 * @see #updateNotification(Context)
 * 
 */
public class NotificationHelper {
  /**
   * Set by start(). Until then, notifications go directly through NotificationManager.
   */
  private static FullscreenService service;
  private static boolean legacyMode = false;
  
  /**
   * Update the current notification.
   * If the preference to show the notification was disabled,
   * the notification is hidden. 
   * @param context The application context.
   */
  public static void updateNotification(Context context) {
    // The notification is hidden unless the preference is set. It defaults to off.
    boolean showNotification = PreferenceManager.getDefaultSharedPreferences(context).
      getBoolean("pref_base_notification", false);

    if(showNotification) {
      Notification notification = buildNotification(context);
      
      // Legacy mode, or no service yet, posts a plain notification with id 2 instead of a
      // foreground one.
      if (legacyMode || service == null) {
        NotificationManager notifyManager = 
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(2, notification);
      } else {
        // The old foreground notification is removed before the new one is attached under id 2.
        service.stopForeground(true);
        service.startForeground(2, notification);
      }
    } else {
      if (legacyMode || service == null) {
        NotificationManager notifyManager = 
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancel(2);
      } else {
        // Leaves the foreground state and removes its notification, so hiding works without a
        // separate cancel.
        service.stopForeground(true);
      }      
    }
  }

  /**
   * Start legacy or new API.
   * Must be called by the FullscreenService.
   *  
   * @param service The service 
   */
  public static void start(FullscreenService service) {
    // Must be called before updateNotification so that update can use the service.
    NotificationHelper.service = service;
    
    // Below API 18, the shown notification is posted separately from the foreground notification.
    legacyMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    
    // legacy mode keeps the service in the foreground with an empty notification
    if(legacyMode) {
      // Id 42 differs from the visible notification's id 2, so updating or cancelling id 2 leaves
      // this one alone.
      NotificationHelper.service.startForeground(42, new Notification());
    }
    
    updateNotification(service);
  }
  
  /**
   * Builds an ongoing notification whose tap sends command 301 when currentState is 2, and 300
   * otherwise, so the tap toggles the state.
   */
  @SuppressLint("NewApi")
  private static Notification buildNotification(Context context) {
    String contentText;
    Intent commandIntent = new Intent(context, FullscreenService.class);
    
    if(FullscreenService.currentState == 2) {
      contentText = context.getString(R.string.notification_function_message_restore);
      commandIntent.putExtra("command", 301);
    } else {
      contentText = context.getString(R.string.notification_function_message_hide);
      commandIntent.putExtra("command", 300);
    }
    
    // Request code 0 and the same target reuse one PendingIntent. FLAG_UPDATE_CURRENT replaces its
    // command extra on each rebuild.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, commandIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    Notification.Builder builder = new Notification.Builder(context)
      .setSmallIcon(R.drawable.ic_btn_restore)
      .setContentTitle(context.getString(R.string.app_name))
      .setContentText(contentText)
      .setContentIntent(pendingIntent)
      .setAutoCancel(false)
      .setOngoing(true)
      .setTicker(null, null);
      
      // setPriority exists only from API 16. On older versions the preference has no effect.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("pref_tweak_hide_notification_icon", false))
      {
        builder.setPriority(Notification.PRIORITY_MIN);
      }          
          
    Notification notification = builder.getNotification();
    notification.tickerView = null;

    return notification;
  }
}
