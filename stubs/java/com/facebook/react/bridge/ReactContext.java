// Stand-in for React Native's ReactContext (react-android needs its Android JNI library): the
// Application wrapped, the current activity, and the event emitter that hands events to JS.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext extends ContextWrapper {
  private volatile Activity currentActivity;
  private CatalystInstance catalystInstance;
  private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
      (eventName, data) -> catalystInstance.emit(eventName, data);

  public ReactContext(Context base) {
    super(base);
  }

  public void initializeWithInstance(CatalystInstance catalystInstance) {
    this.catalystInstance = catalystInstance;
  }

  public CatalystInstance getCatalystInstance() {
    return catalystInstance;
  }

  public boolean runOnNativeModulesQueueThread(Runnable runnable) {
    return catalystInstance.runOnNativeModulesQueueThread(runnable);
  }

  /**
   * Casts the single event emitter. Any interface other than RCTDeviceEventEmitter throws
   * ClassCastException, unlike React Native, which returns a JavaScript module proxy.
   */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(emitter);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onHostDestroy(Activity activity) {
    if (currentActivity == activity) {
      currentActivity = null;
    }
  }
}
