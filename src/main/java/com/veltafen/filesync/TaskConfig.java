/*
 * Per-transfer record for UploadReceiver: the JS task id tags every event, and reportedBegin flips
 * after the first progress callback, so uploadBegin is emitted once per task, before any
 * uploadProgress.
 */
package com.veltafen.filesync;

import java.io.Serializable;

public class TaskConfig implements Serializable {

  private String id;
  private boolean reportedBegin;
  private String mimeType;

  public TaskConfig(String id) {
    this.id = id;
    this.reportedBegin = false;
    this.mimeType = null;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean getReportedBegin() {
    return this.reportedBegin;
  }

  public void setReportedBegin(boolean reportedBegin) {
    this.reportedBegin = reportedBegin;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }
}
