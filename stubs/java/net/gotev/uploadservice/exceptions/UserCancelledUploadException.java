// Stand-in for net.gotev uploadservice 4 (not served here): reports an upload stopped by the app.
package net.gotev.uploadservice.exceptions;

public class UserCancelledUploadException extends Exception {
  public UserCancelledUploadException() {
    super("User cancelled upload");
  }
}
