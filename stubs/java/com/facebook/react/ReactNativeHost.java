// Stand-in for React Native's ReactNativeHost (react-android needs its Android JNI library): on
// first use builds the context, the bridge and the modules of getPackages().
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactApplicationContext reactContext;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public synchronized ReactApplicationContext getReactContext() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(application);
      List<NativeModule> modules = new ArrayList<>();
      for (ReactPackage p : getPackages()) {
        modules.addAll(p.createNativeModules(reactContext));
      }
      reactContext.initializeWithInstance(new CatalystInstance(modules));
      for (NativeModule m : modules) {
        m.initialize();
      }
    }
    return reactContext;
  }
}
