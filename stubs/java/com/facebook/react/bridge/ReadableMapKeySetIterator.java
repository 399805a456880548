// Stand-in for React Native's map key iterator (react-android needs its Android JNI library).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
  boolean hasNextKey();

  String nextKey();
}
