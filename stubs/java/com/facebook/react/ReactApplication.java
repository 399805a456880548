// Stand-in for React Native's ReactApplication (react-android needs its Android JNI library).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
