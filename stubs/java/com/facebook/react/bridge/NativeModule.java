// Stand-in for React Native's NativeModule (react-android needs its Android JNI library).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void initialize();

  void onCatalystInstanceDestroy();
}
