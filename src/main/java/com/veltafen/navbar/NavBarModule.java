/*
 * Exposes a bridge method under the module name "NavBar" that sets the current activity's
 * navigation bar color and switches the system bars between dark and light icons. The color string
 * is parsed on the calling thread. The window change is then posted to the UI thread, where the
 * promise resolves with a map holding one boolean, "success". A color that cannot be parsed
 * rejects the promise before anything is posted.
 */
package com.veltafen.navbar;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;

public class NavBarModule extends ReactContextBaseJavaModule {
  public NavBarModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    // The JavaScript side looks the module up by this exact name.
    return "NavBar";
  }

  @ReactMethod
  public void setNavBarColor (final String color, final boolean isDark, final Promise promise){
    try {
      // Parsed here, so a color that cannot be parsed rejects the promise instead of throwing on
      // the UI thread.
      final int navBarColor = Color.parseColor(String.valueOf(color));
      // Only the parse and the posting run inside the try; the block below runs later on the UI
      // thread, where the catch no longer applies.
      UiThreadUtil.runOnUiThread(() -> {
        WritableMap map = Arguments.createMap();
        // The activity can be gone by the time the block runs; then the call resolves with success
        // false instead of rejecting.
        if (getCurrentActivity() != null) {
          Window window = getCurrentActivity().getWindow();
          View decor = window.getDecorView();

          // The color and the flags are applied only from API 26 (Android O); older versions
          // change nothing and resolve with success false.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setNavigationBarColor(navBarColor);
            if (isDark) {
              // Zero clears every visibility flag, including both light-bar flags, so neither bar
              // keeps dark icons.
              decor.setSystemUiVisibility(0);
            } else {
              // Dark bar icons on a light status bar and navigation bar
              decor.setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                  | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            map.putBoolean("success", true);
            promise.resolve(map);
          } else {
            map.putBoolean("success", false);
            promise.resolve(map);
          }
        } else {
          map.putBoolean("success", false);
          promise.resolve(map);
        }
      });
    } catch (IllegalViewOperationException | IllegalArgumentException e) {
      promise.reject("error", e);
    }
  }
}
