/*
 * Runs background file downloads through the Fetch library and file uploads through the upload
 * service, and reports their lifecycle to JavaScript as events sent by
 * PPBackgroundDownloaderModule.sendEvent. Callers name each task with a string id. The download
 * side maps that id to Fetch's integer request id and a TaskConfig, and those maps decide which
 * Fetch callbacks are acted on. Downloads without a priority are held in a queue once 30 are
 * started, and they are released one at a time as other downloads begin or fail. A finished file
 * is accepted only if it looks like a PDF or a MIME type was given. Progress is shown in one main
 * notification. When no downloads or uploads remain, a broadcast asks the headless service to
 * stop. Shared objects are published to SingletonUtils so that another instance, such as one
 * created by Android to receive a broadcast, can cancel everything.
 */
package com.veltafen.filesync;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bugfender.sdk.Bugfender;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;
import com.tonyodev.fetch2okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.gotev.uploadservice.HttpUploadRequest;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.data.UploadNotificationConfig;
import net.gotev.uploadservice.data.UploadNotificationStatusConfig;
import net.gotev.uploadservice.observer.request.GlobalRequestObserver;
import net.gotev.uploadservice.placeholders.Placeholder;
import net.gotev.uploadservice.protocols.binary.BinaryUploadRequest;
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest;

import okhttp3.OkHttpClient;

/**
 * Holds the per-session counters and id maps for both downloads and uploads. It acts as the Fetch
 * listener for the instance built by the full constructor, and its onReceive handles the
 * "cancelAll" broadcast action.
 */
public class FetchUtils extends BroadcastReceiver implements FetchListener, Serializable{
    /**
     * Created in the full constructor. stopAllTasks replaces it with the one stored in
     * SingletonUtils, so a bare receiver instance still reaches the live Fetch.
     */
    private Fetch mFetch;
    private NotificationUtils notificationUtils;
    /**
     * Time of the last batched downloadProgress event; onProgress flushes again only after more
     * than 200 ms have passed.
     */
    private Date lastProgressReport = new Date();
    /**
     * Latest progress map per caller id since the last flush. A newer report for the same id
     * replaces the older one, so each flush sends at most one entry per download.
     */
    private HashMap<String, WritableMap> progressReports = new HashMap<String, WritableMap>();

    /**
     * Number of downloads counted by the notification. It is raised by download and
     * downloadMultiple, lowered for failed, invalid or stopped tasks, and reset to 0 when no
     * started download remains.
     */
    private int totalDownloads = 0;
    /**
     * Downloads accepted by onCompleted. This is the "done" figure in "Syncing files (done / total
     * done)".
     */
    private int completedDownloads = 0;
    /**
     * Only ever set to -1 here, or read back from SingletonUtils in stopAllTasks.
     */
    private int currentNotificationId = -1;
    /**
     * File name shown alone in the notification while exactly one download is counted. It is null
     * when several are counted and is cleared by finishNotification.
     */
    private String notificationFileTitle = null;

    /**
     * Downloads handed to Fetch and not yet finished. At 30 or more, new tasks without a priority
     * go to unstartedTaskIds instead.
     */
    private int nStartedDownloadTasks = 0;
    /**
     * Held tasks, keyed by caller id with their original options. Because this is a HashMap,
     * startNextDownloadTask releases them in no set order, not in arrival order.
     */
    private  Map<String, ReadableMap> unstartedTaskIds = new HashMap<>();
    /**
     * Caller id to the pdfSigns map from the options. onCompleted reads it to classify a non-PDF
     * response.
     */
    private Map<String, ReadableMap> idsToPdfSignsMap = new HashMap<>();

    /* idToRequestId is map that keeps ID for task
     */
    private Map<String, Integer> idToRequestId = new HashMap<>();
    /**
     * Fetch request id to TaskConfig, the reverse of idToRequestId. A callback whose download id
     * is absent here is ignored. The whole map is written to disk by saveConfigMap.
     */
    private Map<Integer, TaskConfig> requestIdToConfig = new HashMap<>();


    /**
     * Replaced with the context stored in SingletonUtils whenever setServiceToBeClosed or
     * stopService runs.
     */
    private Context context;
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    /**
     * Caller id to the upload id returned by startUpload. When it is empty (and no download is
     * tracked), the service may be told to close.
     */
    private ConcurrentHashMap<String, String> uploadIdToRequestId = new ConcurrentHashMap<String, String>();
    /**
     * Upload id to TaskConfig. It is passed to UploadReceiver along with the other upload maps.
     */
    private ConcurrentHashMap<String, TaskConfig> uploadRequestIdToConfig = new ConcurrentHashMap<String, TaskConfig>();
    /**
     * Upload progress maps, passed to UploadReceiver; nothing in this class writes them.
     */
    private ConcurrentHashMap<String, WritableMap> uploadProgressReports = new ConcurrentHashMap<String, WritableMap>();

    private GlobalRequestObserver requestObserver;

    /**
     * Sent as the User-Agent header on every Fetch request built in this class.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; SM-A205U) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0.5993.80 Mobile Safari/537.36";

    /**
     * Numeric task states. stateMap below assigns each Fetch Status to one of them.
     */
    private static final int TASK_RUNNING = 0;
    private static final int TASK_SUSPENDED = 1;
    private static final int TASK_CANCELING = 2;
    private static final int TASK_COMPLETED = 3;

    /**
     * DOWNLOADING and QUEUED count as running, PAUSED as suspended and COMPLETED as completed.
     * Every other listed status, including FAILED and NONE, counts as canceling.
     */
    private static Map<Status, Integer> stateMap = new HashMap<Status, Integer>() {
        {
            put(Status.DOWNLOADING, TASK_RUNNING);
            put(Status.COMPLETED, TASK_COMPLETED);
            put(Status.PAUSED, TASK_SUSPENDED);
            put(Status.QUEUED, TASK_RUNNING);
            put(Status.CANCELLED, TASK_CANCELING);
            put(Status.FAILED, TASK_CANCELING);
            put(Status.REMOVED, TASK_CANCELING);
            put(Status.DELETED, TASK_CANCELING);
            put(Status.NONE, TASK_CANCELING);
        }
    };

    /**
     * Leaves the Fetch, context, emitter and notification fields null. onReceive and stopAllTasks
     * make up for this through SingletonUtils.
     */
    public FetchUtils() {
    }

    /**
     * Builds the HTTP client and Fetch, clears leftover downloads, publishes shared objects to
     * SingletonUtils and registers the upload observer. It must run before any download or upload
     * method is used on this instance.
     */
    public FetchUtils(Context context, Application application, DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
        this.context = context;
        this.eventEmitter = eventEmitter;

        // Read timeout is 20 s and connect timeout is 15 s. There is no response cache and
        // OkHttp's silent retry on connection failure is off. Redirects, including HTTP-to-HTTPS
        // ones, are followed, and cookies go through Fetch's default cookie jar.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .cache(null)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cookieJar(OkHttpUtils.getDefaultCookieJar())
                .build();
        // At most 4 downloads run at once, and progress callbacks come about every 100 ms. The
        // namespace keeps these downloads apart from other Fetch users in the app.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(4)
                .setProgressReportingInterval(100)
                .setNamespace("PPBackgroundDownloader")
                .setHttpDownloader(new OkHttpDownloader(okHttpClient))
                .build();

        mFetch = Fetch.Impl.getInstance(fetchConfiguration);
        // The listener is added before removeAll, so every callback for this namespace reaches
        // this instance.
        mFetch.addListener(this);
        // Starts with an empty Fetch queue. Downloads left from an earlier run would have request
        // ids missing from requestIdToConfig and would only be ignored by the callbacks.
        mFetch.removeAll();

        notificationUtils = new NotificationUtils(context);
        SingletonUtils.INSTANCE.setFetch(mFetch);
        SingletonUtils.INSTANCE.setFetchContext(context);
        SingletonUtils.INSTANCE.setNotificationUtils(notificationUtils);
        // The same map object is stored so that stopAllTasks can list the started ids from an
        // instance that never enqueued anything.
        SingletonUtils.INSTANCE.setIdToRequestId(idToRequestId);
        SingletonUtils.INSTANCE.setEventEmitter(eventEmitter);
        // The callbacks onCompleted, onError and onProgress return at once while this flag is
        // true. downloadFile sets it back to false.
        SingletonUtils.INSTANCE.setCanceled(false);
        SingletonUtils.INSTANCE.setFetchUtils(this);

        if(requestObserver == null){
            // The observer delivers upload events to UploadReceiver, which gets the upload maps
            // and idToRequestId. close() unregisters it.
            UploadReceiver uploadReceiver = new UploadReceiver(uploadRequestIdToConfig, uploadProgressReports, uploadIdToRequestId, idToRequestId);
            requestObserver = new GlobalRequestObserver(application, uploadReceiver);
        }
    }

    /**
     * Removes both directions of the id mapping for a Fetch request id. An unknown id leaves both
     * maps unchanged. The file written by saveConfigMap is not rewritten here.
     */
    private void removeFromMaps(int requestId) {
        // find the string id and remove from map
        TaskConfig config = requestIdToConfig.get(requestId);
        if (config != null) {
            idToRequestId.remove(config.getId());
            requestIdToConfig.remove(requestId);
        }
    }

    /**
     * Serializes the whole requestIdToConfig map with Java serialization into the app's private
     * files directory, replacing the previous file. It is called after each enqueue. Write
     * failures, including a TaskConfig that cannot be serialized, are only printed.
     */
    private void saveConfigMap() {
        File f = new File(context.getFilesDir(), "PPFileBackgroundDownload_configMap");
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(requestIdToConfig);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void loadConfigMap() {
        File f = new File(context.getFilesDir(), "PPFileBackgroundDownload_configMap");
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
            requestIdToConfig = (Map<Integer, TaskConfig>) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

  /**
   * Closes out the main notification. With exactly one counted download and a known title, that
   * title and the status are shown. Otherwise the summary message is shown with a null status. For
   * example, totalDownloads 1 with title "a.pdf" shows "a.pdf" and "Downloaded". The title is
   * cleared so the next batch picks a new one.
   */
  private void finishNotification(String message, String status) {
    if(totalDownloads == 1 && this.notificationFileTitle != null) {
      notificationUtils.finishMainNotification(this.notificationFileTitle, status);
    } else {
      notificationUtils.finishMainNotification(message, null);
    }
    this.notificationFileTitle = null;
  }

  /**
   * Moves one held task into Fetch, using the same steps as downloadFile's immediate path. Held
   * tasks never have a "priority" key, so the priority test here always gives NORMAL. The started
   * count is raised without checking the limit of 30, so it can go above 30. The method is called
   * when a download reports its first progress and after a download fails.
   */
  public void startNextDownloadTask(){
        if(unstartedTaskIds.size() > 0){
            Map.Entry<String, ReadableMap> entry = unstartedTaskIds.entrySet().iterator().next();
            String id = entry.getKey();
            ReadableMap options = entry.getValue();

            TaskConfig config = new TaskConfig(id);
            if (options.hasKey("mimeType")) {
                config.setMimeType(options.getString("mimeType"));
            }
            String url = options.getString("url");
            String destination = options.getString("destination");

            if(options.hasKey("pdfSigns")) {idsToPdfSignsMap.put(id, options.getMap("pdfSigns"));}

            Request mRequest = new Request(url, destination);
            mRequest.addHeader("User-Agent", USER_AGENT);
            // The Cookie header is added only when a non-empty cookie string was given.
            if(options.hasKey("cookies") && !options.getString("cookies").equalsIgnoreCase("")){ mRequest.addHeader("Cookie", options.getString("cookies")); }
            mRequest.setPriority(options.hasKey("priority") ? Priority.HIGH : Priority.NORMAL);
            // The "network" option is an integer passed to NetworkType.valueOf. Without it, any
            // network type is allowed.
            mRequest.setNetworkType(options.hasKey("network") ? NetworkType.valueOf(options.getInt("network")) : NetworkType.ALL);

            mFetch.enqueue(mRequest, null, null);

            // The Fetch id is read from the Request after enqueueing. It becomes the key that
            // callbacks use to find this task's TaskConfig.
            idToRequestId.put(id, mRequest.getId());
            requestIdToConfig.put(mRequest.getId(), config);
            saveConfigMap();
            nStartedDownloadTasks++;
            // Removing the id last keeps the task in the held map until it has been enqueued and
            // recorded.
            unstartedTaskIds.remove(id);
        }
    }

    /**
     * Starts a download now or holds it, depending on the started count and the "priority" key. It
     * does not touch the notification counters; download and downloadMultiple do that. Any later
     * call clears the canceled flag, so callbacks are processed again after a cancel.
     */
    public void downloadFile(ReadableMap options) {
        SingletonUtils.INSTANCE.setCanceled(false);

        String id = options.getString("id");
        String url = options.getString("url");
        String destination = options.getString("destination");
        String headerCookies = null;
        if(options.hasKey("cookies")) { headerCookies = options.getString("cookies"); }

        // A task with a null id, url or destination is logged and dropped. It is neither held nor
        // enqueued.
        if (id == null || url == null || destination == null) {
            Log.e("PPBackgroundDownloader", "id, url and destination must be set");
            return;
        }

        // Tasks without a priority are held back once 30 downloads have been started
        if (nStartedDownloadTasks >= 30 && !options.hasKey("priority")) {
           // A second hold of the same id replaces the earlier options.
           unstartedTaskIds.put(id, options);
        } else {
            // pdfSigns is recorded here for tasks started right away, and in startNextDownloadTask
            // for held ones.
            if(options.hasKey("pdfSigns")) {idsToPdfSignsMap.put(id, options.getMap("pdfSigns"));}
            TaskConfig config = new TaskConfig(id);
            if (options.hasKey("mimeType")) {config.setMimeType(options.getString("mimeType"));}

            Request mRequest = new Request(url, destination);
                mRequest.addHeader("User-Agent", USER_AGENT);
                if(headerCookies != null && !headerCookies.equalsIgnoreCase("")){ mRequest.addHeader("Cookie", headerCookies); }
                if(!options.hasKey("priority")) {mRequest.setPriority(Priority.NORMAL);} else {
                    // "HIGH" and "LOW" map to the Fetch priorities of the same name. "MEDIUM" and
                    // any other string map to NORMAL. A task with any priority key is never held,
                    // whatever the value.
                    switch (options.getString("priority")) {
                        case "HIGH":
                            mRequest.setPriority(Priority.HIGH);
                            break;
                        case "LOW":
                            mRequest.setPriority(Priority.LOW);
                            break;
                        case "MEDIUM":
                            mRequest.setPriority(Priority.NORMAL);
                            break;
                        default:
                            mRequest.setPriority(Priority.NORMAL);
                            break;
                    }
                }
            mRequest.setNetworkType(options.hasKey("network") ? NetworkType.valueOf(options.getInt("network")) : NetworkType.ALL);

            // No success or error callback is given. Results arrive through the FetchListener
            // methods of this class.
            mFetch.enqueue(mRequest, null, null);

            idToRequestId.put(id, mRequest.getId());
            requestIdToConfig.put(mRequest.getId(), config);
            saveConfigMap();
            nStartedDownloadTasks++;
        }

    }

    /**
     * Shuts down Fetch and stops the upload observer. After this, isClosed reports true.
     */
    public void close() {
        mFetch.close();
        requestObserver.unregister();
    }

    public boolean isClosed() {
        return mFetch.isClosed();
    }
    // Methods below are for the PDF signatures when restriction to restricted PDFs is configured
    private boolean restrictionSignatureTester(ReadableArray arr, String stringData, boolean currentRestrictedValue){
        for(int i=0; i < arr.size(); i++){
            String signatureTerm = arr.getString(i);
            if(stringData.toLowerCase().contains(signatureTerm.toLowerCase())){
                currentRestrictedValue = true;
                break;
            }
        }
        return currentRestrictedValue;
    }

    /**
     * Classifies a non-PDF response as restricted when it contains any term from either list.
     * pdf_restricted_sigs is tried first, and login_required_sigs only when that found nothing.
     * Null signatures or neither key give false.
     */
    private boolean checkRestrictedAccess(ReadableMap sigsIn, String stringData) {
        boolean restrictedAccess = false;
        if (sigsIn != null) {
            if(sigsIn.hasKey("pdf_restricted_sigs") || sigsIn.hasKey("login_required_sigs")) {
                if(sigsIn.hasKey("pdf_restricted_sigs")){
                ReadableArray restrictedPdfSigs = sigsIn.getArray("pdf_restricted_sigs");
                restrictedAccess = restrictionSignatureTester(restrictedPdfSigs, stringData, false);
                }

                if(sigsIn.hasKey("login_required_sigs") && !restrictedAccess){
                    ReadableArray loginRequiredSigs = sigsIn.getArray("login_required_sigs");
                    restrictedAccess = restrictionSignatureTester(loginRequiredSigs, stringData, restrictedAccess);
                }
            }
        }

        return restrictedAccess;
    }

    /**
     * Asks Fetch asynchronously whether any downloads are active. When none are, the stopService
     * broadcast is sent from the callback.
     */
    public void checkActiveDownloads() {
       mFetch.hasActiveDownloads(true, new Func<Boolean>() {
            @Override
            public void call(Boolean result) {
                if(!result){
                    stopService();
                }
            }
        });
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        // Only the "cancelAll" action cancels work. Every broadcast received here also ends in the
        // close-system-dialogs broadcast below.
        if (action.equals("cancelAll")) {
            // The instance the module works with holds the held tasks and the uploads, which this
            // receiver instance does not.
            FetchUtils fetchUtils = SingletonUtils.INSTANCE.getFetchUtils();
            (fetchUtils != null ? fetchUtils : this).stopAllTasks();
        }
        // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to close open system windows such as the
        // notification shade, so it closes after a notification action is tapped.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);
    }

    @Override
    public void onQueued(Download download, boolean waitingOnNetwork) {
        System.out.println("--> Download queued!!");
    }

    /**
     * Checks a finished file and sends downloadComplete or downloadFailed. It always removes the
     * task and updates the counters and the notification, and it may release the service when
     * nothing is left. Downloads absent from requestIdToConfig are ignored.
     */
    @Override
    public void onCompleted(Download download) {
        if (SingletonUtils.INSTANCE.getCanceled()) return;

        if (requestIdToConfig.containsKey(download.getId())) {

            String mimeType = requestIdToConfig.get(download.getId()).getMimeType();
            WritableMap eventData = Arguments.createMap();
            eventData.putString("id", requestIdToConfig.get(download.getId()).getId());

            String fileLine = null;
            // Only send this event if the response is a valid PDF file -> read first line of the file.
            try(BufferedReader br = new BufferedReader(new FileReader(new File(download.getFile())), 1024)) {
                fileLine = br.readLine();
                // The file is accepted if its first line contains "%PDF", or if any MIME type was
                // set for the task, whatever the content. An empty file gives a null first line
                // and is always treated as failed.
                if (fileLine != null && (fileLine.contains("%PDF") || mimeType != null)) {
                    completedDownloads++;

                    //Update completed tasks in progress notification
                    Double percentComplete = 0.0;
                    // The percentage is of counted downloads. For example, 2 completed of 4 gives
                    // 50.0, shown as 50.
                    if (totalDownloads>0) percentComplete = ((double) completedDownloads / totalDownloads) * 100;

                    if(this.notificationFileTitle == null){
                        notificationUtils.updateMainNotification("Syncing files (" + completedDownloads + " / " + totalDownloads + " done)", percentComplete.intValue());
                    } else {
                        notificationUtils.updateMainNotification(this.notificationFileTitle , percentComplete.intValue());
                    }

                    PPBackgroundDownloaderModule.sendEvent("downloadComplete", eventData);
                }else {
                    // A rejected file no longer counts toward the total. For example, 3 counted
                    // with 1 rejected leaves "x / 2 done".
                    if (totalDownloads>0) totalDownloads--;
                    String idVal = requestIdToConfig.get(download.getId()).getId();
                    ReadableMap pdfSigns = idsToPdfSignsMap.get(idVal);
                    String stringResponse = "";
                    if(fileLine != null){
                    stringResponse = fileLine;
                    String nextLine;
                    // The rest of the file is joined without line breaks, so a signature term that
                    // spans two lines is matched only if it contains no line break.
                    while ((nextLine = br.readLine()) != null) {
                        stringResponse += nextLine;
                    }
                    }

                    if(checkRestrictedAccess(pdfSigns, stringResponse)){
                        eventData.putString("error", "PDF_RESTRICTED");
                    } else{
                        eventData.putString("error", "NO_PDF");
                    }

                    PPBackgroundDownloaderModule.sendEvent("downloadFailed", eventData);
                }

            }catch (IOException e){
                // A read error is reported with the exception message in place of NO_PDF or
                // PDF_RESTRICTED.
                eventData.putString("error", e.getMessage());
                PPBackgroundDownloaderModule.sendEvent("downloadFailed", eventData);
            } finally {
                removeFromMaps(download.getId());
                // Fetch's remove drops the download record but keeps the file on disk, unlike
                // delete in onCancelled.
                mFetch.remove(download.getId());
                if (nStartedDownloadTasks>0) nStartedDownloadTasks--;
                // idToRequestId holds only tasks handed to Fetch, so held tasks do not stop this
                // wrap-up. The final message depends on the first line of the last file only. For
                // example, with 3 counted and the last file a PDF, it reads "3 files downloaded".
                if (idToRequestId.size() == 0) {
                    if(fileLine != null && fileLine.contains("%PDF")){
                        finishNotification(totalDownloads + " files downloaded", "Downloaded");
                    } else{
                        finishNotification("Download failed", "Failed");
                    }
                    totalDownloads = 0;
                    completedDownloads = 0;
                    currentNotificationId = -1;
                    this.nStartedDownloadTasks = 0;
                }
                // The headless service is released only when no tracked download and no tracked
                // upload remain.
                if (idToRequestId.size() == 0 && uploadIdToRequestId.size() == 0) {
                    setServiceToBeClosed();
                }
            }
        }
    }

    /**
     * Sends downloadFailed with an error code chosen from the HTTP response or the Fetch error,
     * then cleans up in the same way as onCompleted. It then releases one held task into the freed
     * slot.
     */
    @Override
    public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
        if (SingletonUtils.INSTANCE.getCanceled()) return;

        if (requestIdToConfig.containsKey(download.getId())) {
            // The HTTP response is taken from the download's stored error, not from the error
            // parameter. It is null when no response was received.
            Downloader.Response response = download.getError().getHttpResponse();
            String idVal = requestIdToConfig.get(download.getId()).getId();
            WritableMap eventData = Arguments.createMap();
            eventData.putString("id", idVal);
            if (response != null) {
                Utils.emitRNMessage("info","Native(Download - onError): id - " + idVal + ", Error code - " + response.getCode());
               // Any 4xx status is reported as PDF_RESTRICTED. For example, 403 gives
               // PDF_RESTRICTED and 500 gives NO_PDF.
               if(response.getCode() >= 400 && response.getCode() < 500) {
                   eventData.putString("error", "PDF_RESTRICTED");
               } else{
                   eventData.putString("error", "NO_PDF");
               }
            } else if(error == com.tonyodev.fetch2.Error.UNKNOWN && throwable != null){
                eventData.putString("error", throwable.getLocalizedMessage());
            } else{
                eventData.putString("error",error.toString());
            }
            PPBackgroundDownloaderModule.sendEvent("downloadFailed", eventData);
            removeFromMaps(download.getId());
            mFetch.remove(download.getId());
            if (totalDownloads>0) totalDownloads--;
            if (nStartedDownloadTasks>0) nStartedDownloadTasks--;
            // The notification closes only when no started download is left. Because the last
            // result here is a failure, the message is always "Download failed".
            if (idToRequestId.size() == 0) {
                finishNotification("Download failed", "Failed");
                totalDownloads = 0;
                completedDownloads = 0;
                currentNotificationId = -1;
                this.nStartedDownloadTasks = 0;
            }
            if (idToRequestId.size() == 0 && uploadIdToRequestId.size() == 0) {
                setServiceToBeClosed();
            }
            startNextDownloadTask();
        }
    }


    @Override
    public void onWaitingNetwork(Download download) {}


    /**
     * The first callback for each task sends downloadBegin and releases one held task. Later
     * callbacks are gathered into progressReports and sent together at most about every 200 ms.
     */
    @Override
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        if (SingletonUtils.INSTANCE.getCanceled()) return;

        if (requestIdToConfig.containsKey(download.getId())) {
            TaskConfig config            = requestIdToConfig.get(download.getId());

            WritableMap  progressReport  = Arguments.createMap();
            progressReport.putString("id", config.getId());


            // download with id will have reportedBegin=false for a new task
            if (!config.getReportedBegin()) {
                // Byte counts are cast from long to int before they go to JavaScript.
                progressReport.putInt("expectedBytes", (int) download.getTotal());
                PPBackgroundDownloaderModule.sendEvent("downloadBegin", progressReport);
                config.setReportedBegin(true);
                startNextDownloadTask();
            } else {
                progressReport.putInt("written", (int) download.getDownloaded());
                progressReport.putInt("total", (int) download.getTotal());
                // Fetch progress is a whole-number percent. For example, 45 becomes 0.45 in the
                // "percent" field.
                double progress = download.getProgress() / 100.0;
                progressReport.putDouble("percent", progress);

                progressReports.put(config.getId(), progressReport);

                // Per-file progress replaces the notification text only when a single file title
                // is shown. In multi-file mode, the notification changes only as files complete.
                if (this.notificationFileTitle != null) {
                    notificationUtils.updateMainNotification(this.notificationFileTitle, download.getProgress());
                }

                Date now = new Date();
                // For example, with reports at 100 ms and 250 ms after the last flush, the first
                // is kept and the second sends both ids' latest reports. Reports not yet flushed
                // wait for a later callback.
                if (now.getTime() - this.lastProgressReport.getTime() > 200) {
                    WritableArray progressArray = Arguments.createArray();
                    for (WritableMap report : progressReports.values()) {
                        progressArray.pushMap(report);
                    }
                    PPBackgroundDownloaderModule.sendEvent("downloadProgress", progressArray);
                    this.lastProgressReport = now;
                    progressReports.clear();
                }
            }
        }
    }

    /**
     * Runs for downloads canceled by stopTask, stopMultipleTasks, checkDownloadTaskTimeout and
     * stopAllTasks. It is not skipped by the canceled flag, so the id maps are still cleaned up.
     */
    @Override
    public void onCancelled(Download download) {
        removeFromMaps(download.getId());
        // delete removes the Fetch record and the partially downloaded file.
        mFetch.delete(download.getId());
        if (idToRequestId.size() == 0 && uploadIdToRequestId.size() == 0) {
            setServiceToBeClosed();
        }
    }


    @Override
    public void onAdded(Download download) {}

    @Override
    public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {}

    @Override
    public void onDeleted(Download download) {}

    @Override
    public void onPaused(Download download) {}

    @Override
    public void onRemoved(Download download) {}

    @Override
    public void onResumed(Download download) {}

    @Override
    public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {}

    /**
     * Queues one item unless its id is already started or held. The single-file title is used only
     * when no other download is counted. totalDownloads is raised before downloadFile runs, so the
     * notification text already includes this item.
     */
    public void download(ReadableMap item) {

        if (idToRequestId.containsKey(item.getString("id")) || unstartedTaskIds.containsKey((item.getString("id")))) return;

        if(this.totalDownloads == 0) {
          this.notificationFileTitle = item.getString("filename");
        } else {
          this.notificationFileTitle = null;
        }
        totalDownloads++;
        downloadFile(item);

        if(this.notificationFileTitle == null){
            notificationUtils.updateMainNotification("Syncing files (" + completedDownloads + " / " + totalDownloads + " done)", 0);
        } else {
            notificationUtils.updateMainNotification(this.notificationFileTitle, 0);
        }
    }


    /**
     * Queues each new item from the array and counts only those actually passed on. A title is
     * shown only for a one-item array when nothing else is counted. A repeated id later in the
     * same array is skipped, because downloadFile has already recorded the first one as started or
     * held.
     */
    public void downloadMultiple(ReadableArray items) {
        int itemsSize = items.size();

        if (itemsSize <= 0) return;

        if(this.totalDownloads == 0 && itemsSize == 1) {
          this.notificationFileTitle = items.getMap(0).getString("filename");
        } else {
          this.notificationFileTitle = null;
        }
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            ReadableMap item = items.getMap(i);
            // Skipped items are not counted, so repeating an already known id leaves
            // totalDownloads unchanged.
            if (idToRequestId.containsKey(item.getString("id")) || unstartedTaskIds.containsKey((item.getString("id")))) continue;
            count++;
            downloadFile(item);
        }
        totalDownloads += count;

        if(this.notificationFileTitle == null){
            notificationUtils.updateMainNotification("Syncing files (" + completedDownloads + " / " + totalDownloads + " done)", 0);
        } else {
            notificationUtils.updateMainNotification(this.notificationFileTitle, 0);
        }
    }

    /**
     * Cancels every started and held download and reports their ids in one cancelDownloads event.
     * It then closes the notification and releases the service if no uploads are tracked. The
     * shared objects are read first so this also works on an instance made by the no-argument
     * constructor.
     */
    public void stopAllTasks() {
        mFetch = SingletonUtils.INSTANCE.getFetch();
        currentNotificationId = SingletonUtils.INSTANCE.getNotificationId();
        notificationUtils = SingletonUtils.INSTANCE.getNotificationUtils();
        idToRequestId = SingletonUtils.INSTANCE.getIdToRequestId();

        // Without a Fetch, notification helper or id map from SingletonUtils, nothing can be
        // canceled. The service is still released when no uploads are tracked.
        if (mFetch == null || notificationUtils == null || idToRequestId == null) {
            if(this.uploadIdToRequestId.size() == 0){
                setServiceToBeClosed();
            }
            return;
        }
        totalDownloads = 0;
        completedDownloads = 0;
        nStartedDownloadTasks = 0;

        WritableArray cancelledDownloads = Arguments.createArray();

        // The ids are collected before cancelAll, because onCancelled removes entries from this
        // map as downloads are canceled.
        for (String id: idToRequestId.keySet()){
            cancelledDownloads.pushString(id);
        }
        // Held tasks are canceled too, so none of them starts later.
        for (String id: unstartedTaskIds.keySet()){
            cancelledDownloads.pushString(id);
        }
        unstartedTaskIds.clear();
        PPBackgroundDownloaderModule.sendEvent("cancelDownloads", cancelledDownloads);

        mFetch.cancelAll();
        finishNotification("Download canceled", "Canceled");

        if(this.uploadIdToRequestId.size() == 0){
            setServiceToBeClosed();
        }

    }

    /**
     * Resets counters and forgets all tracked and held tasks without canceling anything in Fetch
     * or changing the notification. Callbacks for downloads still running are then ignored,
     * because their ids are no longer in requestIdToConfig.
     */
    public void resetFetchInfo() {
      totalDownloads = 0;
      completedDownloads = 0;
      nStartedDownloadTasks = 0;

      idToRequestId.clear();
      requestIdToConfig.clear();
      progressReports.clear();
      unstartedTaskIds.clear();
    }

    /**
     * Unknown or only-held ids are ignored, because held tasks have no Fetch request to pause.
     */
    public void pauseTask(String id) {
        Integer requestId = idToRequestId.get(id);
        if (requestId != null) {
            mFetch.pause(requestId);
        }
    }

    /**
     * Same lookup as pauseTask. Only tasks already handed to Fetch can be resumed.
     */
    public void resumeTask(String id) {
        Integer requestId = idToRequestId.get(id);
        if (requestId != null) {
            mFetch.resume(requestId);
        }
    }

    /**
     * Cancels each listed task. No downloadCancel event is sent; map cleanup happens in
     * onCancelled. Each id lowers the counters whether or not it is known. For example, with 2
     * counted, stopping 2 ids reaches 0 and the notification shows "Download canceled".
     */
    public void stopMultipleTasks(ReadableArray ids){
        for(int i = 0; i < ids.size(); i++) {
            String downloadId = ids.getString(i);
            // -1 if canceled - this can happen due to canceling inactive or unknown id
            if (this.totalDownloads>0) this.totalDownloads--;
            if (this.nStartedDownloadTasks>0) this.nStartedDownloadTasks--;
            // A held task is dropped here, so it will not be started later.
            unstartedTaskIds.remove(downloadId);

            // if all tasks have been canceled then we notify the user
            if (this.totalDownloads <= 0 && notificationUtils != null) {
                this.totalDownloads = 0;
                completedDownloads = 0;
                finishNotification("Download canceled", "Canceled");
                currentNotificationId = -1;
                this.nStartedDownloadTasks = 0;
            }
            Integer requestId = idToRequestId.get(downloadId);
            if(requestId != null){
                mFetch.cancel(requestId);
            }
        }
    }

    /**
     * Acts only when the id has a Fetch request. It lowers the counters, cancels the download and
     * sends downloadCancel with the caller id. Map cleanup is left to onCancelled.
     */
    public void stopTask(String id) {
        Integer requestId = idToRequestId.get(id);
        if (requestId != null) {

            // -1 if canceled - this can happen due to canceling inactive or unknown id
            if (this.totalDownloads>0) this.totalDownloads--;
            if (this.nStartedDownloadTasks>0) this.nStartedDownloadTasks--;
            // The map entries for this id are removed by onCancelled, which may run as soon as
            // cancel is called, so config is read from the map before the cancel call.
            TaskConfig config = requestIdToConfig.get(requestId);
            mFetch.cancel(requestId);
            unstartedTaskIds.remove(id);

            // if all tasks have been canceled then we notify the user
            if (this.totalDownloads <= 0 && notificationUtils != null) {
                this.totalDownloads = 0;
                completedDownloads = 0;
              finishNotification("Download canceled", "Canceled");
              currentNotificationId = -1;
              this.nStartedDownloadTasks = 0;
            }
            if (idToRequestId.size() == 0 && uploadIdToRequestId.size() == 0) {
                setServiceToBeClosed();
            }
            WritableMap eventData = Arguments.createMap();
            eventData.putString("id", config.getId());
            PPBackgroundDownloaderModule.sendEvent("downloadCancel", eventData);
        }
    }

    /**
     * Synchronized, so two timeout checks cannot change the counters at the same time. A started
     * task is canceled and counted out. downloadFailed with "Download timeout" is sent whether or
     * not the id was still tracked.
     */
    public synchronized void checkDownloadTaskTimeout(String downloadId) {
        Integer requestId = idToRequestId.get(downloadId);
        if (requestId != null) {

            // -1 if canceled - this can happen due to canceling inactive or unknown id
            if (this.totalDownloads>0) this.totalDownloads--;
            if (this.nStartedDownloadTasks>0) this.nStartedDownloadTasks--;
            unstartedTaskIds.remove(downloadId);

            // if all tasks have been stopped then we notify the user
            if (this.totalDownloads <= 0 && notificationUtils != null) {
                this.totalDownloads = 0;
                completedDownloads = 0;
                currentNotificationId = -1;
                this.nStartedDownloadTasks = 0;
                finishNotification("Download failed", "Failed");
            }
            mFetch.cancel(requestId);
        }
        if (idToRequestId.size() == 0 && uploadIdToRequestId.size() == 0) {
            setServiceToBeClosed();
        }
        WritableMap eventData = Arguments.createMap();
        eventData.putString("id", downloadId);
        eventData.putString("error", "Download timeout");
        PPBackgroundDownloaderModule.sendEvent("downloadFailed", eventData);
    }

    /*
     *  File upload default parameters:
     *  - method: POST
     *  - uploadType: raw
     *  - showNotification: true
     *  - notificationIcon: ic_menu_upload
     *
     * */

    public void upload(ReadableMap options) {
        // url and path must both be present as strings, or the upload is dropped with only a log
        // entry and no event to JavaScript.
        String required[] = {"url", "path"};
        for (String key : required) {
            if (!options.hasKey(key)) {
                Bugfender.d("INFO","(Native File Upload) Missing '" + key + "' field.");
                return;
            } else if (options.getType(key) != ReadableType.String) {
                Bugfender.d("INFO","(Native File Upload)" + key + " must be a string.");
                return;
            }
        }
        if (options.hasKey("headers") && options.getType("headers") != ReadableType.Map) {
            Bugfender.d("INFO","(Native File Upload) Headers must be a hash.");
            return;
        }
        if (options.hasKey("notification") && options.getType("notification") != ReadableType.Map) {
            Bugfender.d("INFO","(Native File Upload) Notification must be a hash.");
            return;
        }
        // Without a "type" key the file is sent as the raw body. Only "raw" and "multipart" are
        // accepted.
        String uploadType = "raw";
        if (options.hasKey("type")) {
            uploadType = options.getString("type");
            if (uploadType == null) {
                Bugfender.d("INFO","(Native File Upload) Type must be string.");
                return;
            }
            if (!uploadType.equals("raw") && !uploadType.equals("multipart")) {
                Bugfender.d("INFO","(Native File Upload) Type should be string: raw or multipart.");
                return;
            }
        }
        WritableMap notificationOptions = new WritableNativeMap();
        notificationOptions.putBoolean("enabled", true);
        if (options.hasKey("notification")) {
            notificationOptions.merge(options.getMap("notification"));
        }
        String id = options.getString("id");
        String uploadUrl = options.getString("url");
        String fileNamePath = options.getString("path");
        // The method defaults to POST unless a string is given. A string customUploadId is used as
        // the upload service's id in place of a generated one.
        String method = (options.hasKey("method") && options.getType("method") == ReadableType.String) ? options.getString("method") : "POST";
        String customUploadId = (options.hasKey("customUploadId") && options.getType("customUploadId") == ReadableType.String) ? options.getString("customUploadId") : null;

        // The same notification settings are used for every upload, with one status config each
        // for progress, success, error and cancel.
        UploadNotificationConfig  notificationConfig = new UploadNotificationConfig(
                UploadServiceConfig.getDefaultNotificationChannel(),
                false,
                createNotificationStatusConfig("progress"),
                createNotificationStatusConfig("success"),
                createNotificationStatusConfig("error"),
                createNotificationStatusConfig("cancelled")
        );
        try {
            HttpUploadRequest request;
            // A raw upload sends the file itself as the request body. A multipart upload needs a
            // string "field" naming the form part that holds the file.
            if (uploadType.equals("raw")) {
                request = new BinaryUploadRequest(this.context, uploadUrl)
                        .setFileToUpload(fileNamePath);
            } else {
                if (!options.hasKey("field")) {
                    Bugfender.d("INFO","(Native File Upload) Field is required field for multipart type.");
                    return;
                } else if (options.getType("field") != ReadableType.String) {
                    Bugfender.d("INFO","(Native File Upload) Field must be string.");
                    return;
                }
                request = new MultipartUploadRequest(this.context, uploadUrl)
                        .addFileToUpload(
                                fileNamePath,
                                options.getString("field"));
            }
            if (customUploadId != null) {
                request.setUploadID(customUploadId);
            }
            // The upload service retries a failed upload up to 2 times.
            request.setMethod(method)
                    .setMaxRetries(2);


            request.setNotificationConfig((context,string) -> notificationConfig);
            // Parameters are allowed only for multipart uploads, and each value must be a string.
            // A bad entry returns before startUpload, so nothing is sent.
            if (options.hasKey("parameters")) {
                if (uploadType.equals("raw")) {
                    Bugfender.d("INFO","(Native File Upload) Parameters supported only in multipart type.");
                    return;
                }
                ReadableMap parameters = options.getMap("parameters");
                ReadableMapKeySetIterator iterator = parameters.keySetIterator();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    if (parameters.getType(key) != ReadableType.String) {
                        Bugfender.d("INFO", "(Native File Upload) Parameters must be string key/values. Value was invalid for '" + key + "'.");
                        return;
                    }
                    request.addParameter(key, parameters.getString(key));
                }
            }
            // Header values must be strings. A bad one also stops the upload before it is started.
            if (options.hasKey("headers")) {
                ReadableMap headers = options.getMap("headers");
                ReadableMapKeySetIterator iterator = headers.keySetIterator();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    if (headers.getType(key) != ReadableType.String) {
                        Bugfender.d("INFO","(Native File Upload) Headers must be string key/values.  Value was invalid for '" + key + "'.");
                        return;
                    }
                    request.addHeader(key, headers.getString(key));
                }
            }
            // startUpload returns the upload id, which is the custom id when one was set. Both
            // maps are filled only after the upload has started.
            String uploadId = request.startUpload();
            TaskConfig config = new TaskConfig(id);
            this.uploadIdToRequestId.put(id, uploadId);
            this.uploadRequestIdToConfig.put(uploadId, config);
            Bugfender.d("INFO","(Native File Upload) Uploaded started: " + uploadId + ".");
        } catch (Exception exc) {
            Bugfender.d("ERROR","(Native File Upload) Upload error: " + exc.getMessage() + ".");
        }
    }

    /**
     * Stops a tracked upload, forgets both of its map entries and sends uploadCancel. Unknown ids
     * do nothing.
     */
    public void stopUploadTask(String id) {
        String requestId = this.uploadIdToRequestId.get(id);
        if (requestId != null) {
            UploadService.stopUpload(requestId);
            this.uploadIdToRequestId.remove(id);
            this.uploadRequestIdToConfig.remove(requestId);
            WritableMap eventData = Arguments.createMap();
            eventData.putString("id", id);
            PPBackgroundDownloaderModule.sendEvent("uploadCancel", eventData);
        }
    }

    /**
     * Synchronized, like the download timeout check. An unknown id gives a null upload id, which
     * is treated as not running. Any exception is reported as uploadFailed with "Upload timeout".
     */
    public synchronized void checkUploadTaskTimeout(String id, String timeoutAction) {
        WritableMap eventData = Arguments.createMap();
        eventData.putString("id", id);
        try{
            String requestId = this.uploadIdToRequestId.get(id);

            // The upload service's task list holds the ids of uploads still in progress.
            boolean isRunning = UploadService.getTaskList().contains(requestId);

            if(timeoutAction.equalsIgnoreCase("error") && isRunning){
                // The running upload is stopped only when the timeout action is 'error'
                UploadService.stopUpload(requestId);
                this.uploadIdToRequestId.remove(id);
                this.uploadRequestIdToConfig.remove(requestId);

                eventData.putString("error", "Upload timeout");
                PPBackgroundDownloaderModule.sendEvent("uploadFailed", eventData);
            }else if(isRunning){
                  eventData.putBoolean("result", true);
                  PPBackgroundDownloaderModule.sendEvent("checkTimeout", eventData);
            } else if(timeoutAction.equalsIgnoreCase("cancel")){
                  this.uploadIdToRequestId.remove(id);
                  if (requestId != null) this.uploadRequestIdToConfig.remove(requestId);

                  eventData.putBoolean("result", false);
                  PPBackgroundDownloaderModule.sendEvent("checkTimeout", eventData);
            } else {
                  if (this.uploadIdToRequestId != null && id != null){
                     this.uploadIdToRequestId.remove(id);
                  }

                  if (this.uploadRequestIdToConfig != null && requestId != null){
                     this.uploadRequestIdToConfig.remove(requestId);
                  }

                  eventData.putBoolean("result", true);
                  PPBackgroundDownloaderModule.sendEvent("checkTimeout", eventData);
            }

        } catch (Exception exc) {
            eventData.putString("error", "Upload timeout");
            PPBackgroundDownloaderModule.sendEvent("uploadFailed", eventData);
        }

    }

    /**
     * Builds one status line of the upload notification, all titled "Upload" with the system
     * upload icon. The Placeholder values are filled in by the upload service, such as the rate
     * and percent in the progress text. An unrecognized type gets an empty message.
     */
    private UploadNotificationStatusConfig createNotificationStatusConfig(String type) {
        String message = "";
        switch(type) {
        case "progress":
            message = "Uploading" + " at " + Placeholder.UploadRate + " (" + Placeholder.Progress + ")";
            break;
        case "success":
            message = "Upload completed successfully in " + Placeholder.ElapsedTime;
            break;
        case "error":
            message = "Error during upload";
            break;
        case "cancelled":
            message = "Upload cancelled";
            break;
        }
        return new UploadNotificationStatusConfig(
                "Upload",
                message,
                android.R.drawable.ic_menu_upload,
                0,
                null,
                null,
                new ArrayList<>(3),
                true,
                true,
                null);
    }

    /**
     * Sends the current completed and total download counts to JavaScript as a
     * showDownloadSnackbar event.
     */
    private void showDownloadProgress(){
        WritableMap eventData = Arguments.createMap();

        eventData.putInt("completedDownloads", completedDownloads);
        eventData.putInt("totalDownloads", totalDownloads);

        PPBackgroundDownloaderModule.sendEvent("showDownloadSnackbar", eventData);
    }

    /**
     * Marks the service as closing in SingletonUtils and broadcasts "serviceToBeStopped" through
     * the context stored there. If that context is null, only the flag is set.
     */
    private void setServiceToBeClosed(){
        SingletonUtils.INSTANCE.setServiceToBeClosed(true);
        //--Prepare broadcast to be sent to close the headless service:
        Intent intent = new Intent();
        intent.setAction("serviceToBeStopped");
        //--Prepare headless context to be used in the broadcast sent:
        Context serviceToCloseContext = SingletonUtils.INSTANCE.getFetchContext();
        context = serviceToCloseContext;
        if (context != null){
            //--Send broadcast to close the headless service:
            context.sendBroadcast(intent);
        }
    }

    /**
     * Same as setServiceToBeClosed but with the "stopService" action. checkActiveDownloads uses it
     * once Fetch reports no active downloads.
     */
    private void stopService(){
        SingletonUtils.INSTANCE.setServiceToBeClosed(true);
        //--Prepare broadcast to be sent to close the headless service:
        Intent intent = new Intent();
        intent.setAction("stopService");
        //--Prepare headless context to be used in the broadcast sent:
        Context serviceToStopContext = SingletonUtils.INSTANCE.getFetchContext();
        context = serviceToStopContext;
        if (context != null){
            //--Send broadcast to close the headless service:
            context.sendBroadcast(intent);
        }
    }

}
