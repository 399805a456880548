// Stand-in for Expo's expo-imageloader package (not served here): registered by name only.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

public class ImageLoaderPackage implements Package {
}
