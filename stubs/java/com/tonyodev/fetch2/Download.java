// Stand-in for the fetch2 library (not served here): a snapshot of one download's state.
package com.tonyodev.fetch2;

public class Download {
  final Request request;
  final long order;
  Status status = Status.QUEUED;
  long downloaded;
  long total = -1;
  Error error = Error.NONE;
  boolean waiting;

  Download(Request request, long order) {
    this.request = request;
    this.order = order;
  }

  Download copy() {
    Download d = new Download(request, order);
    d.status = status;
    d.downloaded = downloaded;
    d.total = total;
    d.error = error;
    return d;
  }

  public int getId() {
    return request.getId();
  }

  public String getFile() {
    return request.file;
  }

  public long getDownloaded() {
    return downloaded;
  }

  public long getTotal() {
    return total;
  }

  /** Whole percent, or -1 while the size is unknown. */
  public int getProgress() {
    return total > 0 ? (int) (downloaded * 100 / total) : -1;
  }

  public Error getError() {
    return error;
  }
}
