/*
 * Holds one process-wide set of mutable fields for the open PDF, shared through the single enum
 * constant INSTANCE. Each field has a plain getter and setter with no checks or locking, so
 * readers see whatever value was last set, including null. In the listeners, the pending id and
 * the selected annotation data carry state between AnnotationsActionListener and
 * AnnotationModeChangeListener, and the active document is the one searched for annotations.
 */
package com.veltafen.pspdfkit;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.pspdfkit.document.PdfDocument;

public enum CurrentPdfSingleton {
    INSTANCE;

    private String fileId;
    private String fileName;

    /**
     * Must be set before a mode event triggers an annotation lookup, which reads its page count
     * and pages.
     */
    private PdfDocument activeDocument;
    private String baseUrl;
    private String socketUrl;
    private CustomActivity customActivity;
    private String clientId;
    /**
     * Name of a FreeText or Ink annotation waiting to be emitted; null when nothing is pending.
     */
    private String lastUpdatedFreeTextId;
    private ReactApplicationContext reactContext;
    private SocketIO socket;
    /**
     * JSON of the currently selected annotation, or null after deselection; updates are diffed
     * against it.
     */
    private WritableMap selectedAnnotationData;

    /**
     * Runs once, when the enum class initializes INSTANCE.
     */
    CurrentPdfSingleton() {
        System.out.println("Here");
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public void setReactContext(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public PdfDocument getActiveDocument() {
        return activeDocument;
    }

    public void setActiveDocument(PdfDocument activeDocument) {
        this.activeDocument = activeDocument;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public CustomActivity getCustomActivity() {
        return customActivity;
    }

    public void setCustomActivity(CustomActivity customActivity) {
        this.customActivity = customActivity;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLastUpdatedFreeTextId() {
        return lastUpdatedFreeTextId;
    }

    public void setLastUpdatedFreeTextId(String lastUpdatedFreeTextId) {
        this.lastUpdatedFreeTextId = lastUpdatedFreeTextId;
    }

    public SocketIO getSocket() {
        return socket;
    }

    public void setSocket(SocketIO socket) {
        this.socket = socket;
    }

    public WritableMap getSelectedAnnotationData() {
        return selectedAnnotationData;
    }

    public void setSelectedAnnotationData(WritableMap selectedAnnotationData) {
        this.selectedAnnotationData = selectedAnnotationData;
    }
}
