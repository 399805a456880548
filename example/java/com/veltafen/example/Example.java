package com.veltafen.example;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and plays the JSON script named by -Dscript: steps {"module","method","args"},
 * {"wait": ms} and {"await": event, "timeout": ms}. Prints each event and promise result as
 * "name json"; "{documents}" in arguments stands for the app's files folder. Run: mvn -q -B test -Dtest=Example -Dscript=example/app.json
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  private Host host;
  private int printed;

  @Test
  public void run() throws Exception {
    JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("script")))));
    host = Host.start();
    for (int i = 0; i < steps.length(); i++) {
      JSONObject step = steps.getJSONObject(i);
      if (step.has("module")) {
        JSONArray args = step.optJSONArray("args");
        host.call(step.getString("module"), step.getString("method"), args == null ? "[]" : args.toString().replace("{documents}", host.context().getFilesDir().getPath()));
        pump(100);
      } else if (step.has("await")) {
        host.await(step.getString("await"), step.optLong("timeout", 10000));
        print();
      } else {
        pump(step.getLong("wait"));
      }
    }
  }

  private void pump(long ms) {
    for (long t = 0; t < ms; t += 50) {
      host.pump(Math.min(50, ms - t));
      print();
    }
  }

  private void print() {
    for (Host.Line l : host.lines().subList(printed, host.lines().size())) {
      System.out.println(l);
      printed++;
    }
  }
}
