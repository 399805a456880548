// Stand-in for net.gotev uploadservice 4 (not served here): an upload's notification texts per state.
package net.gotev.uploadservice.data;

public class UploadNotificationConfig {
  public final String notificationChannelId;
  public final UploadNotificationStatusConfig progress;
  public final UploadNotificationStatusConfig success;
  public final UploadNotificationStatusConfig error;
  public final UploadNotificationStatusConfig cancelled;

  /**
   * isRingToneEnabled is ignored in this stub, whereas the library uses it to sound the completion
   * notifications.
   */
  public UploadNotificationConfig(String notificationChannelId, boolean isRingToneEnabled,
      UploadNotificationStatusConfig progress, UploadNotificationStatusConfig success,
      UploadNotificationStatusConfig error, UploadNotificationStatusConfig cancelled) {
    this.notificationChannelId = notificationChannelId;
    this.progress = progress;
    this.success = success;
    this.error = error;
    this.cancelled = cancelled;
  }
}
