package com.veltafen.filesync;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

/**
 * Foreground service that keeps file sync alive while PPBackgroundDownloaderModule is bound to it.
 * On "serviceToBeStopped" or "stopService" it stops through the module, but only while
 * SingletonUtils marks it to be closed and JS has not asked to keep it running.
 */
public class FetchService extends Service {

  private final IBinder binder = new LocalBinder();
  private PPBackgroundDownloaderModule downloaderModule;
  private FetchUtils fetchUtils;

  private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (SingletonUtils.INSTANCE.isServiceToBeClosed() && !SingletonUtils.INSTANCE.getKeepServiceRunning()
          && downloaderModule != null) {
        downloaderModule.stopService();
      }
    }
  };

  public class LocalBinder extends Binder {
    public FetchService getService() {
      return FetchService.this;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    IntentFilter filter = new IntentFilter("serviceToBeStopped");
    filter.addAction("stopService");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(stopReceiver, filter);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    NotificationUtils notificationUtils = new NotificationUtils(this);
    // Shows the main notification as it stands, or a new one.
    synchronized (SingletonUtils.INSTANCE) {
      NotificationCompat.Builder builder = SingletonUtils.INSTANCE.getNotificationBuilder();
      Notification notification = builder != null ? builder.build() : notificationUtils.build("Syncing files", 0);
      ServiceCompat.startForeground(this, SingletonUtils.INSTANCE.getNotificationId(), notification,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
    SingletonUtils.INSTANCE.setServiceRunning(true);
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(stopReceiver);
    // The finished notification stays once the service is gone.
    ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
    SingletonUtils.INSTANCE.setServiceRunning(false);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  public void setDownloaderModule(PPBackgroundDownloaderModule downloaderModule) {
    this.downloaderModule = downloaderModule;
  }

  public void setFetchUtils(FetchUtils fetchUtils) {
    this.fetchUtils = fetchUtils;
  }
}
