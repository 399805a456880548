// Stand-in for Expo's ReactModuleRegistryProvider (not served here): holds the app's Expo packages.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

public class ReactModuleRegistryProvider {
  private final List<Package> packages;

  public ReactModuleRegistryProvider(List<Package> packages) {
    this.packages = packages;
  }

  public List<Package> getPackages() {
    return packages;
  }
}
