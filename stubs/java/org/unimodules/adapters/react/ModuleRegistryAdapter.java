// Stand-in for Expo's ModuleRegistryAdapter (not served here): a ReactPackage that hands the Expo
// packages to the React host as one module, "NativeUnimoduleProxy", whose constants name them.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import org.unimodules.core.interfaces.Package;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleRegistryAdapter implements ReactPackage {
  private final ReactModuleRegistryProvider provider;

  public ModuleRegistryAdapter(ReactModuleRegistryProvider provider) {
    this.provider = provider;
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Only the proxy module is returned in this stub, whereas the Expo adapter also builds a
    // module registry from the packages and returns their native modules.
    return Collections.<NativeModule>singletonList(new ReactContextBaseJavaModule(reactContext) {
      @Override
      public String getName() {
        return "NativeUnimoduleProxy";
      }

      @Override
      public Map<String, Object> getConstants() {
        List<String> names = new ArrayList<>();
        for (Package p : provider.getPackages()) {
          names.add(p.getClass().getSimpleName());
        }
        Map<String, Object> constants = new HashMap<>();
        constants.put("packages", names);
        return constants;
      }
    });
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Empty in this stub, whereas the Expo adapter returns the view managers its packages provide.
    return Collections.emptyList();
  }
}
