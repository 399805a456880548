// Stand-in for Expo's expo-screenorientation package (not served here): registered by name only.
package expo.modules.screenorientation;

import org.unimodules.core.interfaces.Package;

public class ScreenOrientationPackage implements Package {
}
