/*
 * Supplies the app's base Expo module packages (constants, file system, image loader and screen
 * orientation) in that order, as fresh instances on each call.
 */
package com.veltafen.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.screenorientation.ScreenOrientationPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
  public List<org.unimodules.core.interfaces.Package> getPackageList() {
    // Arrays.asList gives a fixed-size list, so callers cannot add packages to it or remove them.
    return Arrays.<org.unimodules.core.interfaces.Package>asList(
        new org.unimodules.core.interfaces.Package[] {
          new ConstantsPackage(),
          new FileSystemPackage(),
          new ImageLoaderPackage(),
          new ScreenOrientationPackage()
        });
  }
}
