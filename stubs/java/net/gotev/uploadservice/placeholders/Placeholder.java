// Stand-in for net.gotev uploadservice 4 (not served here): markers filled into notification texts.
package net.gotev.uploadservice.placeholders;

public final class Placeholder {
  public static final String ElapsedTime = "[[ELAPSED_TIME]]";
  public static final String UploadRate = "[[UPLOAD_RATE]]";
  public static final String Progress = "[[PROGRESS]]";

  private Placeholder() {}
}
