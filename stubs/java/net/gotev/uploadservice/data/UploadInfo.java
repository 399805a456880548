// Stand-in for net.gotev uploadservice 4 (not served here): an upload's progress figures.
package net.gotev.uploadservice.data;

public class UploadInfo {
  private final String uploadId;
  public final long startTime;
  private final long uploadedBytes;
  private final long totalBytes;

  public UploadInfo(String uploadId, long startTime, long uploadedBytes, long totalBytes) {
    this.uploadId = uploadId;
    this.startTime = startTime;
    this.uploadedBytes = uploadedBytes;
    this.totalBytes = totalBytes;
  }

  public String getUploadId() {
    return uploadId;
  }

  public long getUploadedBytes() {
    return uploadedBytes;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public int getProgressPercent() {
    return totalBytes > 0 ? (int) (uploadedBytes * 100 / totalBytes) : 0;
  }
}
