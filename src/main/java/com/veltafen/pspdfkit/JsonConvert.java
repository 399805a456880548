/*
 * Converts data between React Native bridge maps and arrays and org.json objects and arrays, in
 * both directions, recursing into nested maps and arrays. Each value is handled by its type:
 * nulls, booleans, strings and nested structures keep their kind, while numbers take an int or a
 * double form. The class is abstract and has only static methods, so it is used without an
 * instance.
 */
package com.veltafen.pspdfkit;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConvert {
    public static JSONObject reactToJSON(ReadableMap readableMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            // Types outside the listed cases fall to default, and the key is left out.
            switch (type) {
                case Null:
                    // JSONObject.NULL keeps the key with a JSON null instead of dropping it.
                    jsonObject.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // getInt cuts a decimal down rather than throwing, so only a whole number
                    // takes the int format; a decimal stays a double.
                    double number = readableMap.getDouble(key);
                    // Worked cases: 3.0 casts to 3 and goes in as an int; 2.5 casts to 2 and stays
                    // a double; 3e9 casts to 2147483647, so it also stays a double.
                    if (number == (int) number) {
                        jsonObject.put(key, (int) number);
                    } else {
                        // NaN and infinities also end up here, and org.json's put rejects them
                        // with JSONException.
                        jsonObject.put(key, number);
                    }
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    jsonObject.put(key, reactToJSON(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, reactToJSON(readableMap.getArray(key)));
                    break;
                default:
                    break;
            }
        }
        return jsonObject;
    }

    public static JSONArray reactToJSON(ReadableArray readableArray) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Elements are copied in index order, so positions match the source array.
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);
            switch (type) {
                case Null:
                    jsonArray.put(JSONObject.NULL);
                    break;
                case Boolean:
                    jsonArray.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // Whole numbers take the int format, decimals stay doubles, as for maps.
                    double number = readableArray.getDouble(i);
                    if (number == (int) number) {
                        jsonArray.put((int) number);
                    } else {
                        // As in the map version, non-finite values reach put here and throw
                        // JSONException.
                        jsonArray.put(number);
                    }
                    break;
                case String:
                    jsonArray.put(readableArray.getString(i));
                    break;
                case Map:
                    jsonArray.put(reactToJSON(readableArray.getMap(i)));
                    break;
                case Array:
                    jsonArray.put(reactToJSON(readableArray.getArray(i)));
                    break;
                default:
                    break;
            }
        }
        return jsonArray;
    }


    public static WritableMap jsonToReact(JSONObject jsonObject) throws JSONException {
        WritableMap writableMap = Arguments.createMap();
        // Keys follow the JSONObject's own iteration order.
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            // Float, Double and Long are tested before Number, so decimals are not cut to whole
            // numbers and longs are not narrowed by putInt.
            if (value instanceof Float || value instanceof Double || value instanceof Long) {
                // Worked case: a Long of 5000000000 is written as the double 5.0E9 instead of
                // passing through putInt; the remaining Number types, such as Integer, are written
                // as ints.
                writableMap.putDouble(key, jsonObject.getDouble(key));
            } else if (value instanceof Number) {
                writableMap.putInt(key, jsonObject.getInt(key));
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(key, jsonObject.getBoolean(key));
            } else if (value instanceof String) {
                writableMap.putString(key, jsonObject.getString(key));
            } else if (value instanceof JSONObject) {
                writableMap.putMap(key, jsonToReact(jsonObject.getJSONObject(key)));
            } else if (value instanceof JSONArray) {
                writableMap.putArray(key, jsonToReact(jsonObject.getJSONArray(key)));
            } else if (value == JSONObject.NULL) {
                writableMap.putNull(key);
            }
        }
        return writableMap;
    }

    public static WritableArray jsonToReact(JSONArray jsonArray) throws JSONException {
        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            // Same type order as the map version, so longs and decimals become doubles and other
            // numbers become ints.
            if (value instanceof Float || value instanceof Double || value instanceof Long) {
                writableArray.pushDouble(jsonArray.getDouble(i));
            } else if (value instanceof Number) {
                writableArray.pushInt(jsonArray.getInt(i));
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean(jsonArray.getBoolean(i));
            } else if (value instanceof String) {
                writableArray.pushString(jsonArray.getString(i));
            } else if (value instanceof JSONObject) {
                writableArray.pushMap(jsonToReact(jsonArray.getJSONObject(i)));
            } else if (value instanceof JSONArray) {
                writableArray.pushArray(jsonToReact(jsonArray.getJSONArray(i)));
            } else if (value == JSONObject.NULL) {
                writableArray.pushNull();
            }
        }
        return writableArray;
    }
}
