/*
 * Bridges JavaScript calls to a bound foreground FetchService that carries out downloads and
 * uploads. download, downloadMultiple, upload and keepServiceRunning(true) start and bind the
 * service when it is neither running nor connecting. The connection callback then builds a
 * FetchUtils, sets isFetchInitialized, wakes threads blocked in getFetchUtils, and hands the
 * module and that FetchUtils to the service. Every transfer and task-control call goes to the
 * FetchUtils that getFetchUtils returns, and events flow back to JS through the static sendEvent
 * methods, using the context stored by the constructor. stopService tears this chain down so the
 * next start builds a fresh FetchUtils; copyFile works on the file system directly.
 */
package com.veltafen.filesync;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.bugfender.sdk.Bugfender;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public class PPBackgroundDownloaderModule extends ReactContextBaseJavaModule {

  /**
   * Task state codes, exported to JS through getConstants; nothing else in this class reads them.
   */
  private static final int TASK_RUNNING = 0;
  private static final int TASK_SUSPENDED = 1;
  private static final int TASK_CANCELING = 2;
  private static final int TASK_COMPLETED = 3;

  /**
   * Static so that the static sendEvent methods can be called from other classes, such as
   * UploadReceiver, without a module reference; each constructed module overwrites it with its own
   * context.
   */
  private static ReactApplicationContext reactContext;

  private ServiceConnection serviceConnection;
  private FetchService mService;
  /**
   * Serves as both the lock and the condition for handing FetchUtils across threads:
   * onServiceConnected sets it true once FetchUtils exists, and stopService sets it back to false.
   */
  private AtomicBoolean isFetchInitialized = new AtomicBoolean(false);
  /**
   * Set only in onServiceConnected and cleared in stopService; isServiceConnecting covers the gap
   * from the start request to the connection, and together they prevent a second start while one
   * is pending.
   */
  private boolean isServiceRunning = false;
  private boolean isServiceConnecting = false;

  private FetchUtils fetchUtils;

  public PPBackgroundDownloaderModule(ReactApplicationContext reactContext) {
    super(reactContext);
    PPBackgroundDownloaderModule.reactContext = reactContext;

    // Reset the shared service flags
    SingletonUtils.INSTANCE.setServiceRunning(false);
    SingletonUtils.INSTANCE.setServiceToBeClosed(false);
    Utils.setReactContext(reactContext);
  }

  @Override
  public void initialize() {}

  // Emit an event to JS
  public static void sendEvent(String eventName, WritableMap params) {
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }

  public static void sendEvent(String eventName, WritableArray params) {
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }

  public void stopService() {

    // Does nothing unless the service has connected, so a stop during a pending connection leaves
    // that connection to complete.
    if (!isServiceRunning) {
      return;
    }

    Bugfender.d("INFO", "(File Sync) Stop Service");

    getReactApplicationContext().unbindService(serviceConnection);
    mService.stopSelf();

    isServiceRunning = false;
    isServiceConnecting = false;

    // Let fetch utils react to service close, as it holds the fetch object.
    fetchUtils.close();

    // Clearing the flag last, after both service flags are false, means later getFetchUtils
    // callers get an empty FetchUtils instead of the closed instance.
    isFetchInitialized.set(false);
  }

  private void startForegroundService() {

    Bugfender.d("INFO", "(File Sync) startForegroundService");

    // Set before the asynchronous start so that a concurrent call neither starts a second service
    // nor gets an empty FetchUtils from getFetchUtils; it waits instead.
    isServiceConnecting = true;
    Intent fetchServiceIntent =
        new Intent(getReactApplicationContext(), FetchService.class);
    ContextCompat.startForegroundService(getReactApplicationContext(), fetchServiceIntent);

    this.serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName className, IBinder binder) {

        isServiceRunning = true;
        isServiceConnecting = false;

        // Create FetchUtils here
        synchronized (isFetchInitialized) {
          // A new instance is built only when none exists or stopService closed the last one, so a
          // repeated connection keeps the open instance that earlier calls already received.
          if (fetchUtils == null || fetchUtils.isClosed()) {
            fetchUtils = new FetchUtils(
                PPBackgroundDownloaderModule.this.getReactApplicationContext(),
                (Application) PPBackgroundDownloaderModule.this.getReactApplicationContext().getApplicationContext(),
                null);
            isFetchInitialized.set(true);
            // Wakes every thread blocked in getFetchUtils; calling it is legal only while holding
            // this monitor, which the surrounding synchronized block provides.
            isFetchInitialized.notifyAll();
          }
        }

        FetchService.LocalBinder localBinder = (FetchService.LocalBinder) binder;
        mService = localBinder.getService();
        mService.setDownloaderModule(PPBackgroundDownloaderModule.this);
        // The service gets the same instance that the module's own calls use, so both sides act on
        // one set of tasks.
        mService.setFetchUtils(fetchUtils);
        Bugfender.d("INFO", "(File Sync) Service Connected");
      }

      @Override
      public void onServiceDisconnected(ComponentName arg0) {
        Bugfender.d("INFO", "(File Sync) Service Disconnected");
      }
    };

    // BIND_AUTO_CREATE creates the service if needed; onServiceConnected runs later, which is why
    // callers wait in getFetchUtils rather than reading fetchUtils directly.
    getReactApplicationContext().bindService(fetchServiceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Blocks the calling thread until onServiceConnected has set the flag. With no service running
   * or connecting, nothing would set it, so an empty FetchUtils, tracking no task, is returned. On
   * interrupt it returns whatever fetchUtils holds at that moment, which may be null or closed.
   */
  private FetchUtils getFetchUtils() {

    synchronized (isFetchInitialized) {
      try {
        // The loop rechecks both the flag and the service state after every wake-up, so a spurious
        // wake-up, or one after the service stopped, is handled correctly.
        while (!isFetchInitialized.get()) {
          if (!isServiceRunning && !isServiceConnecting) {
            return new FetchUtils();
          }
          Bugfender.d("INFO", "(File Sync) Waiting for fetch object");
          isFetchInitialized.wait();
        }
      } catch (InterruptedException e) {
      }
    }
    Bugfender.d("INFO", "(File Sync) Returning fetch object");
    return fetchUtils;
  }

  @Override
  public
  @Nullable
  Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    // Absolute path of the app's internal files directory, offered to JS as a base for destination
    // paths.
    constants.put("documents", getReactApplicationContext().getFilesDir().getAbsolutePath());
    constants.put("TaskRunning", TASK_RUNNING);
    constants.put("TaskSuspended", TASK_SUSPENDED);
    constants.put("TaskCanceling", TASK_CANCELING);
    constants.put("TaskCompleted", TASK_COMPLETED);
    // Priority and network values are exported as the Fetch library's own numbers, so JS works
    // with the same values the library uses.
    constants.put("PriorityHigh", Priority.HIGH.getValue());
    constants.put("PriorityNormal", Priority.NORMAL.getValue());
    constants.put("PriorityLow", Priority.LOW.getValue());
    constants.put("OnlyWifi", NetworkType.WIFI_ONLY.getValue());
    constants.put("AllNetworks", NetworkType.ALL.getValue());
    return constants;
  }

  @Override
  public String getName() {
    // The name under which JS finds this module among the native modules.
    return "PPBackgroundDownloader";
  }

  @Override
  public boolean hasConstants() {
    return true;
  }

  @ReactMethod
  synchronized public void download(ReadableMap options) {

    if (!isServiceRunning && !isServiceConnecting) {
      startForegroundService();
    }

    // Cancels any pending close request, such as the one UploadReceiver sets when the last
    // transfer ends, because new work is about to be queued.
    SingletonUtils.INSTANCE.setServiceToBeClosed(false);
    // Blocks until the connection started above, or an earlier one, has produced FetchUtils.
    getFetchUtils().download(options);
  }

  @ReactMethod
  synchronized public void downloadMultiple(ReadableArray fileData) {

    if (!isServiceRunning && !isServiceConnecting) {
      startForegroundService();
    }

    SingletonUtils.INSTANCE.setServiceToBeClosed(false);
    getFetchUtils().downloadMultiple(fileData);
  }

  /**
   * Task-control calls never start the service. They block in getFetchUtils until a connection
   * begun by an earlier call completes; with none begun they find no task.
   */
  @ReactMethod
  public void stopTask(String id) {
    getFetchUtils().stopTask(id);
  }

  @ReactMethod
  public void stopMultipleTasks(ReadableArray ids) {
    getFetchUtils().stopMultipleTasks(ids);
  }

  @ReactMethod
  public void stopAllTasks() {
    getFetchUtils().stopAllTasks();
  }

  @ReactMethod
  public void resetFetchInfo() {
    getFetchUtils().resetFetchInfo();
  }

  @ReactMethod
  public void pauseTask(String id) {
    getFetchUtils().pauseTask(id);
  }

  @ReactMethod
  public void resumeTask(String id) {
    getFetchUtils().resumeTask(id);
  }

  @ReactMethod
  synchronized public void upload(ReadableMap options) {
    if (!isServiceRunning && !isServiceConnecting) {
      startForegroundService();
    }
    SingletonUtils.INSTANCE.setServiceToBeClosed(false);
    getFetchUtils().upload(options);
  }

  @ReactMethod
  public void stopUploadTask(String identifier) {
    getFetchUtils().stopUploadTask(identifier);
  }

  @ReactMethod
  public void copyFile(String path, String destinationPath, String newFileName, final Promise promise) {
    try {

      WritableMap fileDetails = Arguments.createMap();

      File fileObj = new File(path);
      fileDetails.putString("name", fileObj.getName());

      if (fileObj.exists() && fileObj.isFile()) {

        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);
        String fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        fileDetails.putBoolean("exists", true);
        // The size is sent as a decimal string rather than a number.
        fileDetails.putString("filesize", Long.toString(fileObj.length()));
        fileDetails.putString("extension", fileExtension);
        fileDetails.putString("mimeType", fileMimeType);
        fileDetails.putString("fileId", newFileName);

        // The extension keeps the source's case, and FileOutputStream truncates any existing file
        // at this path before the copy.
        String newFilePath = destinationPath + "/" + newFileName + "." + fileExtension;
        File newFileObj = new File(newFilePath);

        // try-with-resources closes both streams, and so their channels, even when the copy
        // throws; the outer catch then rejects the promise.
        try (FileInputStream originalFile = new FileInputStream(fileObj);
             FileOutputStream newFile = new FileOutputStream(newFileObj)) {
          FileChannel inputChannel = originalFile.getChannel();
          FileChannel outputChannel = newFile.getChannel();
          // Copies the whole file, from position 0 through the source size; transferTo may move
          // fewer bytes than asked, so it runs until all are moved.
          for (long copied = 0; copied < inputChannel.size(); ) {
            copied += inputChannel.transferTo(copied, inputChannel.size() - copied, outputChannel);
          }
        }

      } else {
        // Also reached when path names a directory, since isFile is false for one.
        promise.reject("FILE_NOT_FOUND", "File does not exist");
        return;
      }
      // Resolved only after the copy loop has finished and both streams have closed.
      promise.resolve(fileDetails);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void keepServiceRunning(boolean keepServiceRunning) {

    Bugfender.d("INFO", "(File Sync) Keep service running: " + keepServiceRunning + ".");
    SingletonUtils.INSTANCE.setKeepServiceRunning(keepServiceRunning);

    // Stopping only records the choice and broadcasts "serviceToBeStopped"; this method never
    // calls stopService itself.
    if (!keepServiceRunning) {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction("serviceToBeStopped");

      Context ctx = PPBackgroundDownloaderModule.reactContext;
      if (ctx != null) {
        ctx.sendBroadcast(intent);
      }
    } else {
      // Keeping the service running starts it even with no transfer queued.
      if (!isServiceRunning && !isServiceConnecting) {
        startForegroundService();
      }
    }
  }

  @ReactMethod
  public void checkUploadTaskTimeout(String id, String timeoutAction) {
    getFetchUtils().checkUploadTaskTimeout(id, timeoutAction);
  }

  @ReactMethod
  public void checkDownloadTaskTimeout(String id) {
    getFetchUtils().checkDownloadTaskTimeout(id);
  }

  @Override
  public void onCatalystInstanceDestroy() {}

}
