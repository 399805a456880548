// Stand-in for React Native's WritableArray (react-android needs its Android JNI library).
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushNull();

  void pushBoolean(boolean value);

  void pushInt(int value);

  void pushDouble(double value);

  void pushString(String value);

  void pushMap(ReadableMap value);

  void pushArray(ReadableArray value);
}
