/*
 * Process-wide holder for state that the module, service and receivers share, implemented as a
 * single-constant enum so every class reaches the same instance through INSTANCE. Each field is a
 * plain value with a getter and setter, without synchronization, and stays null, false or zero
 * until some caller sets it. Values last for the life of the process, which is why the module
 * constructor resets the service flags when the React context is recreated.
 */
package com.veltafen.filesync;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tonyodev.fetch2.Fetch;

import java.util.Map;

public enum SingletonUtils {
  INSTANCE;

  private Fetch fetch;
  private int notificationId;
  private NotificationUtils notificationUtils;
  private Map < String, Integer > idToRequestId;
  private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;
  private boolean canceled;
  /**
   * Set true by UploadReceiver when no transfer remains, and set false by the module at
   * construction and whenever new work starts.
   */
  private boolean serviceToBeClosed = false;
  private boolean serviceRunning = false;
  /**
   * UploadReceiver broadcasts its close request through this context and skips the broadcast when
   * it has not been set.
   */
  private Context fetchContext;
  private NotificationCompat.Builder notificationBuilder;
  /**
   * Written from JS through the module's keepServiceRunning call.
   */
  private boolean keepServiceRunning = false;
  private FetchUtils fetchUtils;

  SingletonUtils() {
    // Runs once, when the enum class is first initialized.
    System.out.println("Init");
  }

  public Fetch getFetch() {
    return fetch;
  }

  public void setFetch(Fetch fetch) {
    this.fetch = fetch;
  }

  public int getNotificationId() {
    return notificationId;
  }

  public void setNotificationId(int notificationId) {
    this.notificationId = notificationId;
  }

  public NotificationUtils getNotificationUtils() {
    return notificationUtils;
  }

  public void setNotificationUtils(NotificationUtils notificationUtils) {
    this.notificationUtils = notificationUtils;
  }

  public Map < String, Integer > getIdToRequestId() {
    return idToRequestId;
  }

  public void setIdToRequestId(Map < String, Integer > idToRequestId) {
    this.idToRequestId = idToRequestId;
  }

  public DeviceEventManagerModule.RCTDeviceEventEmitter getEventEmitter() {
    return eventEmitter;
  }

  public void setEventEmitter(DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
    this.eventEmitter = eventEmitter;
  }

  public boolean getCanceled() {
    return canceled;
  }

  public void setCanceled(boolean canceled) {
    this.canceled = canceled;
  }

  public boolean isServiceToBeClosed() {
    return this.serviceToBeClosed;
  }

  public void setServiceToBeClosed(boolean serviceToBeClosed) {
    this.serviceToBeClosed = serviceToBeClosed;
  }

  public boolean isServiceRunning() {
    return this.serviceRunning;
  }

  public void setServiceRunning(boolean serviceRunning) {
    this.serviceRunning = serviceRunning;
  }

  public Context getFetchContext() {
    return fetchContext;
  }

  public void setFetchContext(Context fetchContext) {
    this.fetchContext = fetchContext;
  }

  public NotificationCompat.Builder getNotificationBuilder() {
    return notificationBuilder;
  }

  public void setNotificationBuilder(NotificationCompat.Builder notificationBuilder) {
    this.notificationBuilder = notificationBuilder;
  }

  public boolean getKeepServiceRunning() {
    return keepServiceRunning;
  }

  public void setKeepServiceRunning(boolean keepServiceRunning) {
    this.keepServiceRunning = keepServiceRunning;
  }

  public FetchUtils getFetchUtils() {
    return fetchUtils;
  }

  public void setFetchUtils(FetchUtils fetchUtils) {
    this.fetchUtils = fetchUtils;
  }
}
