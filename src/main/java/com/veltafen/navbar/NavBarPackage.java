/*
 * Hands the bridge a single native module, NavBarModule, and registers no view managers.
 */
package com.veltafen.navbar;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the navigation bar module and no view managers.
 */
public class NavBarPackage implements ReactPackage {

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext ctx) {
    return Collections.emptyList();
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext ctx) {
    // A new module is built on each context the bridge passes in; the returned list has a fixed
    // size.
    return Arrays.<NativeModule>asList(new NavBarModule(ctx));
  }
}
