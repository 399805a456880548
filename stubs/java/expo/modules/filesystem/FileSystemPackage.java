// Stand-in for Expo's expo-filesystem package (not served here): registered by name only.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

public class FileSystemPackage implements Package {
}
