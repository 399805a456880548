// Stand-in for React Native's WritableNativeMap (react-android needs its Android JNI library):
// a map over a LinkedHashMap; nested maps and arrays are held as bridge objects.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

  @Override
  public boolean hasKey(String name) {
    return map.containsKey(name);
  }

  @Override
  public ReadableType getType(String name) {
    return Arguments.typeOf(map.get(name));
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) map.get(name);
  }

  @Override
  public int getInt(String name) {
    return Arguments.toInt(map.get(name));
  }

  @Override
  public double getDouble(String name) {
    return ((Number) map.get(name)).doubleValue();
  }

  @Override
  public String getString(String name) {
    return (String) map.get(name);
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) map.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) map.get(name);
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> it = new LinkedHashMap<>(map).keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return it.hasNext();
      }

      @Override
      public String nextKey() {
        return it.next();
      }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    // Numbers stored by putInt stay Integer here, whereas React Native's toHashMap returns every
    // number as a Double.
    HashMap<String, Object> out = new LinkedHashMap<>();
    for (Map.Entry<String, Object> e : map.entrySet()) {
      out.put(e.getKey(), Arguments.toJava(e.getValue()));
    }
    return out;
  }

  @Override
  public void putNull(String key) {
    map.put(key, null);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    map.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    map.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    map.put(key, value);
  }

  @Override
  public void putString(String key, String value) {
    map.put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    // Keeps a reference to the map, unlike React Native, which requires a WritableNativeMap and
    // consumes it on put.
    map.put(key, value);
  }

  @Override
  public void putArray(String key, ReadableArray value) {
    map.put(key, value);
  }

  @Override
  public void merge(ReadableMap source) {
    map.putAll(((WritableNativeMap) source).map);
  }
}
