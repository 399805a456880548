// Stand-in for net.gotev uploadservice 4 (not served here): the app-wide upload settings.
package net.gotev.uploadservice;

import android.app.Application;

public final class UploadServiceConfig {
  private static String defaultNotificationChannel;

  private UploadServiceConfig() {}

  public static void initialize(Application context, String defaultNotificationChannel, boolean debug) {
    // The debug argument is ignored in this stub, whereas the library uses it to turn on its
    // logging.
    UploadServiceConfig.defaultNotificationChannel = defaultNotificationChannel;
  }

  public static String getDefaultNotificationChannel() {
    if (defaultNotificationChannel == null) {
      throw new IllegalStateException("UploadServiceConfig.initialize was not called");
    }
    return defaultNotificationChannel;
  }
}
