package com.veltafen.filesync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.veltafen.MainApplication;

/**
 * The main file sync notification: one progress notification whose cancel action reaches the
 * FetchUtils receiver, turned into a finished one when the batch ends. Its id and builder live in
 * SingletonUtils, so every instance updates the same notification; they are used under its lock.
 */
public class NotificationUtils {
  private static final int MAIN_NOTIFICATION_ID = 1;

  private final Context context;
  private final NotificationManager manager;

  public NotificationUtils(Context context) {
    this.context = context.getApplicationContext();
    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    SingletonUtils.INSTANCE.setNotificationId(MAIN_NOTIFICATION_ID);
  }

  Notification build(String text, int percent) {
    NotificationCompat.Builder builder = SingletonUtils.INSTANCE.getNotificationBuilder();
    if (builder == null) {
      Intent cancel = new Intent(context, FetchUtils.class).putExtra("action", "cancelAll");
      PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0, cancel,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      builder = new NotificationCompat.Builder(context, MainApplication.CHANNEL_ID)
          .setSmallIcon(android.R.drawable.stat_sys_download)
          .setOngoing(true)
          .setOnlyAlertOnce(true)
          .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancel", cancelIntent);
      SingletonUtils.INSTANCE.setNotificationBuilder(builder);
    }
    // A negative percent (size unknown) shows an indeterminate bar.
    return builder.setContentTitle(text).setProgress(100, Math.max(percent, 0), percent < 0).build();
  }

  public void updateMainNotification(String text, int percent) {
    synchronized (SingletonUtils.INSTANCE) {
      manager.notify(SingletonUtils.INSTANCE.getNotificationId(), build(text, percent));
    }
  }

  /** status may be null. The next update starts a new progress notification. */
  public void finishMainNotification(String message, String status) {
    Notification notification = new NotificationCompat.Builder(context, MainApplication.CHANNEL_ID)
        .setSmallIcon(android.R.drawable.stat_sys_download_done)
        .setContentTitle(message)
        .setContentText(status)
        .setAutoCancel(true)
        .build();
    synchronized (SingletonUtils.INSTANCE) {
      SingletonUtils.INSTANCE.setNotificationBuilder(null);
      manager.notify(SingletonUtils.INSTANCE.getNotificationId(), notification);
    }
  }
}
