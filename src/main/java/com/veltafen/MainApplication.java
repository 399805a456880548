/*
 * Wires the app's native side at process start. The React host built here hands the bridge four
 * packages, the last one adapting the Expo module list that BasePackageList generates. onCreate
 * creates the file sync notification channel and only then initialises the upload library with the
 * same channel id.
 */
package com.veltafen;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.veltafen.filesync.PPBackgroundDownloaderPackage;
import com.veltafen.generated.BasePackageList;
import com.veltafen.navbar.NavBarPackage;
import com.veltafen.pspdfkit.PSPDFKitPackage;

import net.gotev.uploadservice.UploadServiceConfig;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start: registers the native modules and the Expo packages with the React host, and
 * sets up the notification channel the file sync uses.
 */
public class MainApplication extends Application implements ReactApplication {
  /**
   * One channel id is shared by onCreate, the upload library and the sync notifications, so all of
   * them post to the channel created below.
   */
  public static final String CHANNEL_ID = "file_sync";

  /**
   * Built once from the generated Expo package list; the adapter in getPackages wraps this same
   * provider.
   */
  private final ReactModuleRegistryProvider moduleRegistryProvider =
      new ReactModuleRegistryProvider(new BasePackageList().getPackageList());

  /**
   * getPackages is what the bridge reads when it builds its native modules for this application.
   */
  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
          new PPBackgroundDownloaderPackage(),
          new PSPDFKitPackage(),
          new NavBarPackage(),
          new ModuleRegistryAdapter(moduleRegistryProvider));
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Notification channels exist only from Android O, so on older versions no channel is created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel =
          new NotificationChannel(CHANNEL_ID, "File sync", NotificationManager.IMPORTANCE_LOW);
      getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
    // Runs after the channel exists, so on O and later the upload library's notifications on
    // CHANNEL_ID have a channel to post to.
    UploadServiceConfig.initialize(this, CHANNEL_ID, false);
  }
}
