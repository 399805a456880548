/*
 * Receives upload lifecycle callbacks from the gotev upload service and turns them into JS events:
 * uploadBegin, uploadProgress, uploadComplete and uploadFailed. Each callback maps the library's
 * upload id to its TaskConfig, and through it to the JS id that tags the event. The maps come from
 * the constructor and are shared with whoever created them; callbacks remove finished entries.
 * Once both idToRequestId and uploadIdToRequestId are empty, setServiceToBeClosed flags the
 * service for closing and broadcasts that request. A user cancellation removes entries but emits
 * no event.
 */
package com.veltafen.filesync;

import android.content.Context;
import android.content.Intent;

import com.bugfender.sdk.Bugfender;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.exceptions.UserCancelledUploadException;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

public class UploadReceiver implements RequestObserverDelegate {

  private static final String TAG = "UploadReceiver";

  private Context reactContext;
  /**
   * Keyed by the library's upload id; each value carries the JS id. uploadIdToRequestId is keyed
   * the other way, by JS id, which is how removeFromUploadMaps removes from it.
   */
  private ConcurrentHashMap<String, TaskConfig> uploadRequestIdToConfig;
  /**
   * Keyed by JS id and cleared right after each emit, so each uploadProgress array normally holds
   * just the report added by that callback.
   */
  private ConcurrentHashMap<String, WritableMap> uploadProgressReports;
  private ConcurrentHashMap<String, String> uploadIdToRequestId;
  /**
   * Read here only for emptiness, together with uploadIdToRequestId, to decide that no transfer
   * remains.
   */
  private Map<String, Integer> idToRequestId;

  public UploadReceiver() {
    super();
  }

  public UploadReceiver(
      ConcurrentHashMap<String, TaskConfig> uploadRequestIdToConfig,
      ConcurrentHashMap<String, WritableMap> uploadProgressReports,
      ConcurrentHashMap<String, String> uploadIdToRequestId,
      Map<String, Integer> idToRequestId) {
    super();

    this.uploadRequestIdToConfig = uploadRequestIdToConfig;
    this.uploadProgressReports = uploadProgressReports;
    this.uploadIdToRequestId = uploadIdToRequestId;
    this.idToRequestId = idToRequestId;
  }

  @Override
  public void onError(Context context, UploadInfo uploadInfo, Throwable throwable) {
    String id = uploadInfo.getUploadId();

    if (id != null) {

      TaskConfig config;

      // The library reports a user cancellation through onError with this exception type; here it
      // leads only to cleanup and a possible close request.
      if (throwable instanceof UserCancelledUploadException) {
        Bugfender.d("INFO", "(Native File Upload) onCancelled: " + id + ".");

        removeFromUploadMaps(id);

        if ((idToRequestId.size() == 0) && (uploadIdToRequestId.size() == 0)) {
          this.setServiceToBeClosed();
        }

      } else {
        Bugfender.d("INFO", "(Native File Upload) onError: " + id + ".");

        // An error for an upload id this receiver has no config for is ignored, with no cleanup
        // and no event.
        config = uploadRequestIdToConfig.get(id);
        if (config != null) {
          WritableMap params = Arguments.createMap();
          params.putString("id", config.getId());
          params.putString("error", throwable.getMessage());

          // Entries are removed before the emptiness check below, so that check already counts
          // this upload as finished.
          removeFromUploadMaps(id);

          PPBackgroundDownloaderModule.sendEvent("uploadFailed", params);

          if ((idToRequestId.size() == 0) && (uploadIdToRequestId.size() == 0)) {
            this.setServiceToBeClosed();
          }
        }
      }
    }
  }

  @Override
  public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

    String id = uploadInfo.getUploadId();

    if (id != null) {
      WritableMap params = Arguments.createMap();
      TaskConfig config = uploadRequestIdToConfig.get(id);

      if (config != null) {
        Bugfender.d("INFO", "(Native File Upload) onSuccess: " + id + ".");
        params.putString("id", config.getId());
        PPBackgroundDownloaderModule.sendEvent("uploadComplete", params);

          // Removal happens after the event goes out but before the emptiness check, so a last
          // success still triggers the close request.
          removeFromUploadMaps(id);

        if ((idToRequestId.size() == 0) && (uploadIdToRequestId.size() == 0)) {
          this.setServiceToBeClosed();
        }
      }
    }
  }

  @Override
  public void onProgress(Context context, UploadInfo uploadInfo) {

    String id = uploadInfo.getUploadId();

    if (id != null) {
      TaskConfig config = uploadRequestIdToConfig.get(id);
      if (config != null) {
        WritableMap map = Arguments.createMap();
        map.putString("id", config.getId());

        // The first progress callback for a task only announces the expected size; sent and total
        // counts start with the second.
        if (!config.getReportedBegin()) {
          // The library's long byte count is narrowed to int to fit the bridge map.
          map.putInt("expectedBytes", (int) uploadInfo.getTotalBytes());
          PPBackgroundDownloaderModule.sendEvent("uploadBegin", map);
          config.setReportedBegin(true);
        } else {
          map.putInt("sent", (int) uploadInfo.getUploadedBytes());
          map.putInt("total", (int) uploadInfo.getTotalBytes());
          // Progress comes as a percentage, so divide by 100 to report a fraction
          map.putDouble("percent", uploadInfo.getProgressPercent() / 100.0);

          // Keyed by JS id, so a newer report for the same upload replaces the older one before
          // the array is built.
          uploadProgressReports.put(config.getId(), map);
          WritableArray progressArray = Arguments.createArray();

          for (WritableMap progressReport : uploadProgressReports.values()) {
            progressArray.pushMap(progressReport);
          }

          PPBackgroundDownloaderModule.sendEvent("uploadProgress", progressArray);

          uploadProgressReports.clear();
        }
      }
    }
  }

  @Override
  public void onCompleted(Context context, UploadInfo uploadInfo) {

  }

  @Override
  public void onCompletedWhileNotObserving() {

  }

  /**
   * Synchronized on this receiver so that removals from concurrent callbacks do not interleave;
   * entries for upload ids with no config are left alone.
   */
  private synchronized void removeFromUploadMaps(String id) {

    TaskConfig taskConfig = uploadRequestIdToConfig.get(id);

    if (taskConfig != null) {
      uploadIdToRequestId.remove(taskConfig.getId());
      uploadRequestIdToConfig.remove(id);
    }

    // If no upload tasks remain, clear the maps
    if (UploadService.getTaskList().size() == 0) {
      // Clearing both maps wholesale also drops entries for uploads that never reached a callback
      // here.
      uploadIdToRequestId.clear();
      uploadRequestIdToConfig.clear();
    }
  }

  /**
   * Sets the shared flag first, then broadcasts the same "serviceToBeStopped" action that the
   * module's keepServiceRunning(false) sends; with no fetch context stored, only the flag changes.
   */
  private void setServiceToBeClosed() {

    SingletonUtils.INSTANCE.setServiceToBeClosed(true);

    Intent intent = new Intent();
    intent.setAction("serviceToBeStopped");

    Context ctx = SingletonUtils.INSTANCE.getFetchContext();
    if (ctx != null) {
      ctx.sendBroadcast(intent);
    }
  }

}
