// Stand-in for React Native's DeviceEventManagerModule (react-android needs its Android JNI library).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
