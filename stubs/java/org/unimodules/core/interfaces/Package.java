// Stand-in for Expo's unimodules Package interface (not served here): a package of Expo modules.
package org.unimodules.core.interfaces;

public interface Package {
}
