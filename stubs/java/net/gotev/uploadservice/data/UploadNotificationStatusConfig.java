// Stand-in for net.gotev uploadservice 4 (not served here): the notification shown in one upload state.
package net.gotev.uploadservice.data;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class UploadNotificationStatusConfig {
  public final String title;
  public final String message;
  public final int iconResourceID;
  public final int iconColorInt;
  public final Bitmap largeIcon;
  public final PendingIntent clickIntent;
  public final boolean autoClear;
  public final PendingIntent onDismissed;

  /**
   * The actions and clearOnAction arguments are ignored in this stub, whereas the library adds the
   * actions as notification buttons.
   */
  public UploadNotificationStatusConfig(String title, String message, int iconResourceID,
      int iconColorInt, Bitmap largeIcon, PendingIntent clickIntent, ArrayList<Object> actions,
      boolean clearOnAction, boolean autoClear, PendingIntent onDismissed) {
    this.title = title;
    this.message = message;
    this.iconResourceID = iconResourceID;
    this.iconColorInt = iconColorInt;
    this.largeIcon = largeIcon;
    this.clickIntent = clickIntent;
    this.autoClear = autoClear;
    this.onDismissed = onDismissed;
  }
}
