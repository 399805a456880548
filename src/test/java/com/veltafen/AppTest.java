/*
 * Starts the whole app through Host under Robolectric and checks what start-up and a few bridge
 * calls produce. It checks that the four named native modules are registered, that the launched
 * activity is the React current activity and that the sync channel exists. It also checks the
 * constants of two modules, and the navigation bar call's colour and flags, its rejection on a bad
 * colour, and its result with no activity.
 */
package com.veltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.graphics.Color;
import android.view.Window;

import com.veltafen.example.Host;
import com.veltafen.pspdfkit.PSPDFKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  @Test
  public void appStartRegistersModulesChannelAndCurrentActivity() {
    Host host = Host.start();
    // These are the names JS looks modules up by; each must resolve to a module from one of
    // MainApplication's packages.
    for (String name : new String[] {"PPBackgroundDownloader", "PSPDFKit", "NavBar", "NativeUnimoduleProxy"}) {
      assertNotNull(name, host.context().getCatalystInstance().getNativeModule(name));
    }
    // The launcher activity Host started must be the very instance the React context reports as
    // current.
    assertSame(host.activity(PSPDFKitActivity.class), host.context().getCurrentActivity());
    assertNotNull(host.context().getSystemService(NotificationManager.class)
        .getNotificationChannel(MainApplication.CHANNEL_ID));
  }

  @Test
  public void expoPackageListReachesHost() {
    Host host = Host.start();
    host.call("NativeUnimoduleProxy", "getConstants", "[]");
    // The package names come from the generated Expo list, in the order the proxy reports them.
    assertEquals("{\"packages\":[\"ConstantsPackage\",\"FileSystemPackage\",\"ImageLoaderPackage\",\"ScreenOrientationPackage\"]}",
        host.await("constants NativeUnimoduleProxy", 5000).json);
  }

  @Test
  public void pspdfkitVersionConstant() {
    Host host = Host.start();
    host.call("PSPDFKit", "getConstants", "[]");
    assertEquals("{\"versionString\":\"8.2.1\"}", host.await("constants PSPDFKit", 5000).json);
  }

  @Test
  public void setNavBarColorSetsColorAndFlags() {
    Host host = Host.start();
    Window window = host.activity(PSPDFKitActivity.class).getWindow();
    host.call("NavBar", "setNavBarColor", "[\"#336699\", false]");
    assertEquals("{\"success\":true}", host.await("resolve NavBar.setNavBarColor", 5000).json);
    assertEquals(Color.parseColor("#336699"), window.getNavigationBarColor());
    assertEquals(-2147475440, window.getDecorView().getSystemUiVisibility());

    host.call("NavBar", "setNavBarColor", "[\"#000000\", true]");
    assertEquals("{\"success\":true}", host.await("resolve NavBar.setNavBarColor", 5000).json);
    assertEquals(Color.BLACK, window.getNavigationBarColor());
    // The second call leaves the system UI visibility flags at zero.
    assertEquals(0, window.getDecorView().getSystemUiVisibility());

    host.call("NavBar", "setNavBarColor", "[\"dark blue\", false]");
    // An unparsable colour rejects with code "error" and leaves the previous colour in place.
    assertTrue(host.await("reject NavBar.setNavBarColor", 5000).json.contains("\"code\":\"error\""));
    assertEquals(Color.BLACK, window.getNavigationBarColor());
  }

  @Test
  public void setNavBarColorWithoutActivityResolvesFalse() {
    Host host = Host.start();
    // Finishing the launched activity and pumping once lets Host destroy it, so the module finds
    // no activity and resolves with success false instead of rejecting.
    host.activity(PSPDFKitActivity.class).finish();
    host.pump(0);
    host.call("NavBar", "setNavBarColor", "[\"#336699\", false]");
    assertEquals("{\"success\":false}", host.await("resolve NavBar.setNavBarColor", 5000).json);
  }
}
