/*
 * Registers the downloader with React Native: each createNativeModules call builds a new
 * PPBackgroundDownloaderModule, whose constructor also stores the context used for events, and the
 * package supplies no view managers.
 */
package com.veltafen.filesync;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PPBackgroundDownloaderPackage implements ReactPackage {

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext ctx) {
    return Collections.emptyList();
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext ctx) {
    return Arrays.<NativeModule>asList(new PPBackgroundDownloaderModule(ctx));
  }
}
