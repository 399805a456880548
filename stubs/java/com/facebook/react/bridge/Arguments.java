// Stand-in for React Native's Arguments (react-android needs its Android JNI library): builds
// bridge maps/arrays, and converts them from and to JSON text for the bridge's two ends.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  public static WritableArray fromList(List list) {
    return (WritableArray) fromJava(list, false);
  }

  static ReadableType typeOf(Object v) {
    if (v instanceof Boolean) return ReadableType.Boolean;
    if (v instanceof Number) return ReadableType.Number;
    if (v instanceof String) return ReadableType.String;
    if (v instanceof ReadableMap) return ReadableType.Map;
    if (v instanceof ReadableArray) return ReadableType.Array;
    return ReadableType.Null;
  }

  // As in React Native, a decimal read as an int is cut down rather than refused.
  static int toInt(Object v) {
    return (int) ((Number) v).doubleValue();
  }

  static Object toJava(Object v) {
    if (v instanceof ReadableMap) return ((ReadableMap) v).toHashMap();
    if (v instanceof ReadableArray) return ((ReadableArray) v).toArrayList();
    return v;
  }

  // JSON numbers become doubles, as every JavaScript number is one.
  static Object fromJava(Object v, boolean json) {
    if (v instanceof JSONObject) {
      WritableNativeMap m = new WritableNativeMap();
      for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
        String k = it.next();
        m.map.put(k, fromJava(((JSONObject) v).opt(k), json));
      }
      return m;
    }
    if (v instanceof JSONArray) {
      WritableNativeArray a = new WritableNativeArray();
      for (int i = 0; i < ((JSONArray) v).length(); i++) {
        a.list.add(fromJava(((JSONArray) v).opt(i), json));
      }
      return a;
    }
    if (v instanceof Map) {
      WritableNativeMap m = new WritableNativeMap();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
        m.map.put((String) e.getKey(), fromJava(e.getValue(), json));
      }
      return m;
    }
    if (v instanceof List) {
      WritableNativeArray a = new WritableNativeArray();
      for (Object o : (List<?>) v) {
        a.list.add(fromJava(o, json));
      }
      return a;
    }
    if (v == JSONObject.NULL) return null;
    if (json && v instanceof Number) return ((Number) v).doubleValue();
    return v;
  }

  static String toJson(Object v) {
    String s = new JSONArray().put(JSONObject.wrap(toJava(v))).toString();
    return s.substring(1, s.length() - 1);
  }
}
