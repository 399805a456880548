/*
 * Round-trips a nested JSON object through JsonConvert, jsonToReact and then reactToJSON. The test
 * checks that nulls become ReadableType.Null in both maps and arrays and that a map inside an
 * array keeps its int. It also checks that the text re-serialises unchanged, with whole numbers
 * coming back as Integer and fractional ones as Double.
 */
package com.veltafen.pspdfkit;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonConvertTest {
  @Test
  public void nestedMapsAndArraysConvertBothWays() throws Exception {
    String text = "{\"i\":3,\"d\":1.5,\"s\":\"x\",\"b\":true,\"n\":null,\"m\":{\"a\":[1,2.5,\"y\",false,null,{\"k\":-4}]}}";
    WritableMap map = JsonConvert.jsonToReact(new JSONObject(text));
    assertEquals(ReadableType.Null, map.getType("n"));
    assertEquals(ReadableType.Null, map.getMap("m").getArray("a").getType(4));
    assertEquals(-4, map.getMap("m").getArray("a").getMap(5).getInt("k"));

    JSONObject back = JsonConvert.reactToJSON(map);
    // Equal text requires 3 to return as an Integer, not a Double that would print as 3.0.
    assertEquals(new JSONObject(text).toString(), back.toString());
    JSONArray a = back.getJSONObject("m").getJSONArray("a");
    assertEquals("Integer Double Integer Double", back.get("i").getClass().getSimpleName() + " " + back.get("d").getClass().getSimpleName()
        + " " + a.get(0).getClass().getSimpleName() + " " + a.get(1).getClass().getSimpleName());
  }
}
