// Stand-in for React Native's WritableNativeArray (react-android needs its Android JNI library):
// an array over an ArrayList; nested maps and arrays are held as bridge objects.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {
  final ArrayList<Object> list = new ArrayList<>();

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public ReadableType getType(int index) {
    return Arguments.typeOf(list.get(index));
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) list.get(index);
  }

  @Override
  public int getInt(int index) {
    return Arguments.toInt(list.get(index));
  }

  @Override
  public double getDouble(int index) {
    return ((Number) list.get(index)).doubleValue();
  }

  @Override
  public String getString(int index) {
    return (String) list.get(index);
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) list.get(index);
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) list.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> out = new ArrayList<>();
    for (Object v : list) {
      out.add(Arguments.toJava(v));
    }
    return out;
  }

  @Override
  public void pushNull() {
    list.add(null);
  }

  @Override
  public void pushBoolean(boolean value) {
    list.add(value);
  }

  @Override
  public void pushInt(int value) {
    list.add(value);
  }

  @Override
  public void pushDouble(double value) {
    list.add(value);
  }

  @Override
  public void pushString(String value) {
    list.add(value);
  }

  @Override
  public void pushMap(ReadableMap value) {
    // Keeps a reference to the map, unlike React Native, which requires a WritableNativeMap and
    // consumes it on push.
    list.add(value);
  }

  @Override
  public void pushArray(ReadableArray value) {
    list.add(value);
  }
}
