/*
 * Keeps the React context stored by the module's constructor in a static field and sends
 * "log-message" events to JS through it. A message type of "info", in any letter case, puts the
 * text under the key "info"; any other type puts it under "error". With no stored context the
 * message is dropped.
 */
package com.veltafen.filesync;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class Utils {

  private static ReactApplicationContext reactContext;

  public static ReactApplicationContext getReactContext() {
    return reactContext;
  }

  public static void setReactContext(ReactApplicationContext reactContext) {
    Utils.reactContext = reactContext;
  }

  public static void emitRNMessage(String messageType, String message) {

    WritableMap params = Arguments.createMap();

    // A null messageType throws NullPointerException here, before any event is sent.
    if (messageType.equalsIgnoreCase("info")) {
      params.putString("info", message);
    } else {
      params.putString("error", message);
    }

    ReactApplicationContext ctx = Utils.getReactContext();

    if (ctx != null) {
      ctx
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("log-message", params);
    }
  }
}
