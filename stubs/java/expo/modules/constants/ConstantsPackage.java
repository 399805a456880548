// Stand-in for Expo's expo-constants package (not served here): registered by name only.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}
