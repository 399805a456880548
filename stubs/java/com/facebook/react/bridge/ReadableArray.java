// Stand-in for React Native's ReadableArray (react-android needs its Android JNI library).
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
  int size();

  ReadableType getType(int index);

  boolean getBoolean(int index);

  int getInt(int index);

  double getDouble(int index);

  String getString(int index);

  ReadableMap getMap(int index);

  ReadableArray getArray(int index);

  ArrayList<Object> toArrayList();
}
