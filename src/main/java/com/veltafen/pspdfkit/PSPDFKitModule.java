/*
 * Bridges JavaScript to a PDF viewer and a realtime sync socket, registered with React Native
 * under the name "PSPDFKit". present opens a local file in CustomActivity using viewer settings
 * saved in shared preferences. loadNewAnnotations and deleteAnnotations apply annotation data sent
 * from JS to the active document kept in CurrentPdfSingleton, so a document must be open before
 * they are called. setSocketConnection creates or drops a SocketIO that is shared through
 * CurrentPdfSingleton, and checkSocketConnection asks JS to reconnect when it is down. The React
 * context is published to CurrentPdfSingleton and Utils so other classes can emit events, and log
 * messages are dropped until that happens.
 */
package com.veltafen.pspdfkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.veltafen.R;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.activity.ThumbnailBarMode;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.settings.SettingsMenuItemType;
import com.pspdfkit.configuration.theming.ThemeMode;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.socket.client.Socket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PSPDFKitModule extends ReactContextBaseJavaModule implements Application.ActivityLifecycleCallbacks {

    /**
     * Prefixed to the absolute data-directory path in present to build the document Uri.
     */
    private static final String FILE_SCHEME = "file:///";
    /**
     * Key under which getConstants exposes the version string to JS.
     */
    private static final String VERSION_KEY = "versionString";
    private final ReactApplicationContext reactContext;
    /**
     * Last activity reported resumed by the lifecycle callbacks. It is null before present
     * registers them and again after that activity pauses or is destroyed, and present checks it
     * to decide whether to register.
     */
    private Activity resumedActivity;
    /**
     * Stays null until setAnnotationCreator runs, and is written into the SDK preferences on each
     * present.
     */
    private String annotationCreator = null;
    /**
     * Local copy of the SocketIO also held by CurrentPdfSingleton, reloaded from the singleton at
     * the start of each setSocketConnection.
     */
    private SocketIO socket;

    public PSPDFKitModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void setLicenseKey(String licenseKey) {
        // Initializes the SDK with the given key against the application context.
        PSPDFKit.initialize(reactContext, licenseKey);
    }

    @ReactMethod
    public void setAnnotationCreator(String creator) {
        // Takes effect on the next present, which passes the creator to PSPDFKitPreferences.
        annotationCreator = creator;

        // Set react application context to access from other classes
        CurrentPdfSingleton.INSTANCE.setReactContext(reactContext);
        Utils.setReactContext(reactContext);
    }

    @ReactMethod
    public void setSocketConnection(final ReadableMap data) {
        // Reloaded because SocketIO's disconnect handler can clear the stored socket, which leaves
        // this field stale.
        socket = CurrentPdfSingleton.INSTANCE.getSocket();

        // Drops any existing socket so the CONNECT branch below finds null and opens a new one.
        // Without forceConnect, a CONNECT while a socket is stored does nothing.
        if (data.hasKey("forceConnect") && data.getBoolean("forceConnect")) {
            // force disconnect
            if (socket != null) {
                socket.disconnect();
                CurrentPdfSingleton.INSTANCE.setSocket(null);
                socket = null;
            }
        }

        String type = data.getString("type");

        // Set react application context to access from other classes
        CurrentPdfSingleton.INSTANCE.setReactContext(reactContext);
        Utils.setReactContext(reactContext);

        // Any type other than "CONNECT", in any case, is treated as a disconnect.
        if (type.equalsIgnoreCase("CONNECT")) {
            // connect
            final String baseUrl = data.getString("baseUrl");
            final String socketUrl = data.getString("socketUrl");
            final String clientId = data.getString("clientId");
            // Runs on a new thread. Any failure is logged and emits "restart-socket-connection",
            // leaving the retry to JS.
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        if (socket != null) {
                            socket.disconnect();
                        }

                        // The two strings are joined with no separator, so baseUrl "base" and
                        // socketUrl "/sync" give "base/sync".
                        socket = new SocketIO(baseUrl+socketUrl, clientId, reactContext);
                        socket.connect();
                        // Published only after connect() returns, so other callers see no socket
                        // while it is being set up.
                        CurrentPdfSingleton.INSTANCE.setSocket(socket);
                    } catch (Exception ex) {
                        Utils.emitRNMessage("error", "Native(PSPDFKitModule - setSocketConnection): " + ex.toString());
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("restart-socket-connection", null);
                    }
                }
            };

            // A connection is started only when no socket is held, whether the field was null to
            // begin with or was cleared by forceConnect above.
            if (socket == null) {
                Thread thread = new Thread(runnable);
                thread.start();
            }
        } else {
            // disconnect
            if (socket != null) {
                // Clears the singleton. The field keeps its reference but is reloaded from the
                // singleton on the next call.
                socket.disconnect();
                CurrentPdfSingleton.INSTANCE.setSocket(null);
            }
        }
    }

    @ReactMethod
    public void checkSocketConnection() {
        // Does not reconnect by itself; it only reports the state and asks JS to restart when
        // needed.
        Utils.emitRNMessage("info", "Socket: Check socket connection");

        SocketIO socketIO = CurrentPdfSingleton.INSTANCE.getSocket();
        Socket socket = null;
        if (socketIO != null) {
            socket = socketIO.getSocket();
        }

        // A missing SocketIO, a SocketIO whose client was never created (for example after a bad
        // URL) and a disconnected client are all treated as not connected.
        if (socket == null || !socket.connected()) {
            Utils.emitRNMessage("info", "Socket: Not connected on app state `Active`");

            // Restart connection
            Utils.emitRNMessage("info", "Socket: Restarting connection");
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("restart-socket-connection", null);
        } else {
            Utils.emitRNMessage("info", "Socket: Already connected on app state `Active`");
        }
    }

    @ReactMethod
    public void loadNewAnnotations(final ReadableArray annotationDataArray) {
        // More than 100 entries are loaded on a background task behind a loading dialog, while 100
        // or fewer run at once on the calling thread. For example, 101 entries go to the task and
        // 100 do not.
        if (annotationDataArray.size() > 100) {
            new LoadAnnotationsTask().execute(annotationDataArray);
        } else {
            loadAnnotations(annotationDataArray);
        }
    }

    private void setReactContext() {
        // Publishes the context only when the singleton has none, so the resume callback does not
        // overwrite one that is already set.
        if (reactContext != null && CurrentPdfSingleton.INSTANCE.getReactContext() == null) {
            // Set react application context to access from other classes
            CurrentPdfSingleton.INSTANCE.setReactContext(reactContext);
            Utils.setReactContext(reactContext);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, so they show and hide the
     * CustomActivity dialog held by the singleton around the background load. The result is always
     * null.
     */
    private class LoadAnnotationsTask extends AsyncTask<ReadableArray, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CurrentPdfSingleton.INSTANCE.getCustomActivity().showDialog();
        }

        @Override
        protected String doInBackground(ReadableArray... arrays) {
            loadAnnotations(arrays[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            CurrentPdfSingleton.INSTANCE.getCustomActivity().hideDialog();
        }
    }

    /**
     * Merges each incoming map into the active document by its "name". Unknown names are added as
     * new annotations. Known names are skipped when their "m" modification date matches the local
     * one, and otherwise are either replaced with a new annotation or updated in place.
     */
    private void loadAnnotations(final ReadableArray annotationDataArray) {
        PdfDocument document = CurrentPdfSingleton.INSTANCE.getActiveDocument();

        // Snapshot taken once before the loop. Annotations added during the loop are not in it, so
        // two entries with the same new name are both added.
        List<Annotation> allAnnotationsFromDocument = listAllAnnotationsFromDocument();

        // For each annotation sent to be loaded
        for (int i = 0; i < annotationDataArray.size(); i++) {
            // Check if annotation already exists inside document
            Annotation annotation = containsAnnotation(allAnnotationsFromDocument,
                    annotationDataArray.getMap(i).getString("name"));

            // null = new annotation
            if (annotation == null) {
                // "pageNumber" arrives as a string and is passed unchanged to getPageBox after
                // parsing. A non-numeric value throws here.
                RectF cropBox = document.getPageBox(Integer.parseInt(annotationDataArray.getMap(i)
                        .getString("pageNumber")), PdfBox.CROP_BOX);

                // Get annotation by data
                Annotation newAnnotation = AnnotationsHelper.getAnnotation(
                        annotationDataArray.getMap(i), null, null, cropBox);

                // A null result from getAnnotation means the data could not be turned into an
                // annotation, and the entry is skipped.
                if (newAnnotation != null) {
                    // Prevent PSPDFKit notification of adding
                    AnnotationsHelper.addIgnoreId(newAnnotation.getName());

                    document.getAnnotationProvider().addAnnotationToPage(newAnnotation);
                }
            } else { // already exists
                // Cloning JS map because it is immutable
                WritableMap mapCopy = Arguments.createMap();
                // The copy lets the update path add "subtype" and clear "borderStyle" without
                // touching the incoming array.
                mapCopy.merge(annotationDataArray.getMap(i));

                // Uses the existing annotation's page and ignores any "pageNumber" in the data.
                RectF cropBox = document.getPageBox(annotation.getPageIndex(), PdfBox.CROP_BOX);
                // Both dates have a "+00:00" offset rewritten to "Z" before a case-insensitive
                // comparison, so the two spellings of UTC compare equal. The local date is
                // formatted in UTC, as the server sends "m" and as convertToJSONData writes it. An
                // incoming "m" written with another offset never matches and triggers an update.
                String dateA = AnnotationsHelper.utcDateFormat().format(annotation.getModifiedDate()).replace("+00:00", "Z");
                // Stays null when "m" is absent, which always counts as a different date and
                // forces an update.
                String dateB = null;
                if (mapCopy.hasKey("m")) {
                    dateB = mapCopy.getString("m").replace("+00:00", "Z");
                }

                // Remove borderStyle
                if (mapCopy.hasKey("borderStyle")) {
                    // Only the copy is cleared. The replace path below builds from the original
                    // map, which keeps its borderStyle.
                    mapCopy.putNull("borderStyle");
                }

                // Check if new or old version
                if (dateB != null && dateA.equalsIgnoreCase(dateB)) {
                    // Equal modification date
                    Utils.emitRNMessage("info", "- (PSPDFKit) Equal modification dates! Not updating annotation");
                } else {
                    // Different modification date
                    Utils.emitRNMessage("info", "- (PSPDFKit) Different modification dates! Updating annotation");

                    // Replacement needs both keys present, but the value of
                    // "replaceAnnotationType" is never read. If "subtype" equals the current type
                    // name in any case (for example "ink" against INK), nothing is changed at all.
                    if (mapCopy.hasKey("subtype") && mapCopy.hasKey("replaceAnnotationType")) {
                        // Make sure not to call the local change listener for any update to the PSPDFAnnotation
                        if (!mapCopy.getString("subtype").equalsIgnoreCase(
                                annotation.getType().toString())) {
                            if (annotation.getName() != null) {
                                // Registered before removal so that removing the annotation is not
                                // reported back as a local change.
                                AnnotationsHelper.addIgnoreId(annotation.getName());
                            }

                            // Remove existing
                            document.getAnnotationProvider().removeAnnotationFromPage(
                                    annotation);

                            Annotation newAnnotation;
                            if (annotation.getName() != null) {
                                AnnotationsHelper.addIgnoreId(annotation.getName());
                            }

                            // Get annotation by data
                            newAnnotation = AnnotationsHelper.getAnnotation(
                                    annotationDataArray.getMap(i), null, null, cropBox);

                            if (newAnnotation != null) {
                                document.getAnnotationProvider().addAnnotationToPage(
                                        newAnnotation);
                            }
                        }
                    } else {
                        // Stays null when the data already carries "subtype". Otherwise it repeats
                        // the value derived below and is passed to getAnnotation.
                        String subtype = null;

                        // Make sure not to call the local change listener for any update to the PSPDFAnnotation
                        if (annotation.getName() != null) {
                            AnnotationsHelper.addIgnoreId(annotation.getName());
                        }

                        if (!mapCopy.hasKey("subtype")) {
                            String type = annotation.getType().toString();
                            // A type named NOTE maps to "text", the PDF subtype for note
                            // annotations, and any other type is lowercased, so INK becomes "ink".
                            if (!type.equalsIgnoreCase("note")) {
                                mapCopy.putString("subtype", type.toLowerCase());
                                subtype = type.toLowerCase();
                            } else {
                                mapCopy.putString("subtype", "text");
                                subtype = "text";
                            }
                        }
                        // Get annotation by data
                        Annotation newAnnotation = AnnotationsHelper.getAnnotation(mapCopy,
                                annotation, subtype, cropBox);

                        // Saving happens only when the document can be edited and the built
                        // annotation reports changes. Otherwise the entry ends without a save.
                        if (document.isValidForEditing() && newAnnotation != null
                                && newAnnotation.isModified()) {
                            try {
                                // Make sure not to call the local change listener for any update to the PSPDFAnnotation
                                AnnotationsHelper.addIgnoreId(newAnnotation.getName());

                                // Update annotations
                                document.invalidateCache();
                                // Writes the changes to the file. A failing save is logged and the
                                // loop goes on to the next entry.
                                document.saveIfModified();
                            } catch (IOException e) {
                                Utils.emitRNMessage("error", "Native(PSPDFKitModule - loadAnnotations): " + e.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    private Annotation containsAnnotation(List<Annotation> allAnnotationsFromDocument,
                                                 String id) {
        // Compare by name - annotations unique id
        for (Annotation annotation : allAnnotationsFromDocument) {
            // Case-insensitive match on name that returns the first hit. Annotations without a
            // name never match, and null means the name was not found.
            if (id.equalsIgnoreCase(annotation.getName())) {
                return annotation;
            }
        }
        return null;
    }

    private List<Annotation> listAllAnnotationsFromDocument() {
        List<Annotation> allAnnotations = new ArrayList<>();

        PdfDocument document = CurrentPdfSingleton.INSTANCE.getActiveDocument();
        // Collects every page's annotations into one list, so it needs an active document.
        int pageCount = document.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            allAnnotations.addAll(document.getAnnotationProvider().getAnnotations(i));
        }
        return allAnnotations;
    }

    @ReactMethod
    public void deleteAnnotations(final ReadableArray annotationDataArray) {
        try {
            PdfDocument document = CurrentPdfSingleton.INSTANCE.getActiveDocument();

            int pageCount = document.getPageCount();

            for (int i = 0; i < annotationDataArray.size(); i++) {
                ReadableMap map = annotationDataArray.getMap(i);

                for (int j = 0; j < pageCount; j++) {
                    boolean removed = false;
                    List<Annotation> annotations = document.getAnnotationProvider().getAnnotations(j);
                    for (Annotation a : annotations) {
                        // Make sure not to call the local change listener for any update to the PSPDFAnnotation
                        if (a.getName() != null) {
                            // Every named annotation visited before the match is registered to be
                            // ignored, not only the one that is removed.
                            AnnotationsHelper.addIgnoreId(a.getName());
                        }

                        if (map.getString("name").equalsIgnoreCase(a.getName())) {
                            document.getAnnotationProvider().removeAnnotationFromPage(a);

                            // The flag carries the inner break out to the page loop, so at most
                            // one annotation is removed per entry.
                            removed = true;

                            break;
                        }
                    }

                    if (removed) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.emitRNMessage("error", "Native(PSPDFKitModule - deleteAnnotations): " + ex.toString());
        }
    }

    @ReactMethod
    public void setTheme(String mode) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(reactContext);

        // Only "dark", in any case, selects NIGHT and everything else selects DEFAULT. The enum
        // name is stored, and present reads it back with valueOf when it next opens a document.
        if (mode.equalsIgnoreCase("dark")) {
            sharedPreferences.edit().putString("theme_mode", ThemeMode.NIGHT.name()).apply();
        } else {
            sharedPreferences.edit().putString("theme_mode", ThemeMode.DEFAULT.name()).apply();
        }
    }

    /**
     * Opens <dataDir>/veltafen/<fileId>.<suffix> in the custom viewer. Nothing opens when there
     * is no current activity.
     */
    @ReactMethod
    public void present(String fileId, String suffix, String filename, String licenseKey) {
        // Callbacks are registered whenever no resumed activity is recorded, which also holds
        // after the recorded one pauses.
        if (getCurrentActivity() != null && resumedActivity == null) {
            getCurrentActivity().getApplication().registerActivityLifecycleCallbacks(this);
        }

        // Get stored preferences at last session
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(reactContext);

        WritableMap configuration = Arguments.createMap();
        configuration.putBoolean("SHOW_PAGE_LABELS", false);
        configuration.putBoolean("TEXT_SELECTION_ENABLED", true);
        configuration.putBoolean("ENABLE_ANNOTATION_EDITING", true);
        configuration.putBoolean("SHOW_ANNOTATION_LIST_ACTION", true);

        // For example, fileId "abc" with suffix "pdf" resolves to dataDir + "/veltafen/abc.pdf".
        String path = reactContext.getApplicationInfo().dataDir + "/veltafen/" + fileId + "." + suffix;
        if (getCurrentActivity() != null) {
            Uri documentUri = Uri.parse(FILE_SCHEME + path);

            // Set fileId
            CurrentPdfSingleton.INSTANCE.setFileId(fileId);

            // Set annotation creator
            PSPDFKitPreferences.get(reactContext).setAnnotationCreator(annotationCreator);

            // Each key holds an enum constant name, and valueOf throws on a name it does not know.
            // Missing keys fall back to PER_PAGE, AUTO, HORIZONTAL and DEFAULT.
            String str = sharedPreferences.getString("page_scroll_mode", null);
            PageScrollMode pageScrollMode = str != null ? PageScrollMode.valueOf(str) : PageScrollMode.PER_PAGE;
            str = sharedPreferences.getString("page_layout_mode", null);
            PageLayoutMode pageLayoutMode = str != null ? PageLayoutMode.valueOf(str) : PageLayoutMode.AUTO;
            str = sharedPreferences.getString("page_scroll_direction", null);
            PageScrollDirection scrollDirection = str != null ? PageScrollDirection.valueOf(str) : PageScrollDirection.HORIZONTAL;
            str = sharedPreferences.getString("theme_mode", null);
            ThemeMode themeMode = str != null ? ThemeMode.valueOf(str) : ThemeMode.DEFAULT;

            // Set custom view
            PdfActivityConfiguration configPdf = new PdfActivityConfiguration.Builder(reactContext)
                    .theme(R.style.PSPDFVeltafen_Theme).autosaveEnabled(true).title(filename)
                    .setThumbnailBarMode(ThumbnailBarMode.THUMBNAIL_BAR_MODE_NONE)
                    .memoryCacheSize(0).hidePageLabels().redoEnabled(false).enableCopyPaste()
                    .annotationReplyFeatures(AnnotationReplyFeatures.DISABLED)
                    .enabledAnnotationTools(Arrays.asList(
                            AnnotationTool.NOTE, AnnotationTool.HIGHLIGHT, AnnotationTool.UNDERLINE, AnnotationTool.STRIKEOUT,
                            AnnotationTool.INK, AnnotationTool.ERASER, AnnotationTool.SQUARE, AnnotationTool.CIRCLE, AnnotationTool.LINE,
                            AnnotationTool.FREETEXT))
                    .disableBookmarkList().setSettingsMenuItems(EnumSet.of(SettingsMenuItemType.PAGE_TRANSITION, SettingsMenuItemType.PAGE_LAYOUT,
                            SettingsMenuItemType.SCROLL_DIRECTION, SettingsMenuItemType.THEME, SettingsMenuItemType.SCREEN_AWAKE))
                    .scrollMode(pageScrollMode).layoutMode(pageLayoutMode).scrollDirection(scrollDirection).themeMode(themeMode)
                    .build();

            // Show document with PdfActivityConfiguration to PDFActivity
            Intent intent = PdfActivityIntentBuilder.fromUri(reactContext, documentUri)
                    .configuration(configPdf).activityClass(CustomActivity.class).build();

            getCurrentActivity().startActivity(intent);
        }
    }

    @ReactMethod
    public void showUploadErrorDialog(final Promise promise) {
        // Built on the CustomActivity held by the singleton, so the viewer must be open. Not
        // cancelable, so the promise resolves only through one of the two buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CurrentPdfSingleton.INSTANCE.getCustomActivity());
        alertDialogBuilder.setMessage("There was an error syncing this PDF");
        alertDialogBuilder.setCancelable(false).setPositiveButton("Retry sync",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Resolves "RETRY" and leaves the viewer open.
                        promise.resolve("RETRY");
                    }
                }).setNegativeButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        promise.resolve("CANCEL");
                        dialog.cancel();
                        // After resolving "CANCEL", also closes the viewer activity.
                        CurrentPdfSingleton.INSTANCE.getCustomActivity().close();
                    }
                });
        alertDialogBuilder.create().show();
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Appears on the JS side as a constant of this module.
        constants.put(VERSION_KEY, "8.2.1");
        return constants;
    }

    @Override
    public String getName() {
        // The name JS uses to reach this module among the native modules.
        return "PSPDFKit";
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Records whichever app activity resumed and publishes the context if the singleton still
        // lacks one.
        resumedActivity = activity;
        setReactContext();
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        // Cleared only when the paused activity is the recorded one, so a late pause of another
        // activity is ignored.
        if (activity == resumedActivity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        if (activity == resumedActivity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {}

    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {}

    @Override
    public void onActivityStarted(final Activity activity) {}

    @Override
    public void onActivityStopped(final Activity activity) {}

}
