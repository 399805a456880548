// Stand-in for React Native's bridge value types (react-android needs its Android JNI library).
package com.facebook.react.bridge;

public enum ReadableType {
  Null, Boolean, Number, String, Map, Array
}
