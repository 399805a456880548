/*
 * Tests the upload side of the PPBackgroundDownloader bridge module against a local MockWebServer.
 * Each test queues or dispatches server responses and calls "upload" with a JSON options array. It
 * then awaits the events the module emits (uploadBegin, uploadProgress, uploadComplete,
 * uploadFailed, uploadCancel, checkTimeout) and inspects the requests the server recorded. setUp
 * writes one file that every upload sends. tearDown resets the shared keep-service-running flag
 * and stops the server, so neither leaks into the next test.
 */
package com.veltafen.filesync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.veltafen.example.Host;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
  /**
   * A fresh server per test instance; setUp starts it and tearDown shuts it down.
   */
  private final MockWebServer server = new MockWebServer();
  private Host host;
  private String path;
  private byte[] bytes;

  @Before
  public void setUp() throws Exception {
    server.start();
    host = Host.start();
    File f = new File(host.context().getFilesDir(), "a.txt");
    // "0123456789" repeated 30000 times gives 300000 one-byte UTF-8 characters, and the body
    // assertions compare all of them.
    bytes = "0123456789".repeat(30000).getBytes(StandardCharsets.UTF_8);
    Files.write(f.toPath(), bytes);
    path = f.getPath();
  }

  @After
  public void tearDown() throws Exception {
    // SingletonUtils.INSTANCE outlives a single test in the same JVM, and checkUploadTaskTimeout
    // turns keepServiceRunning on through the bridge, so it is cleared here.
    SingletonUtils.INSTANCE.setKeepServiceRunning(false);
    server.shutdown();
  }

  private void upload(String id, String extra) {
    // extra is spliced raw into the options object just before its closing brace, so it must be
    // empty or start with a comma.
    host.call("PPBackgroundDownloader", "upload", "[{\"id\":\"" + id + "\",\"url\":\""
        + server.url("/up") + "\",\"path\":\"" + path + "\"" + extra + "}]");
  }

  private long count(String prefix) {
    // Matches by name prefix, so count("upload") counts every event whose name starts with upload.
    return host.lines().stream().filter(l -> l.name.startsWith(prefix)).count();
  }

  private long closeBroadcasts() {
    // The Robolectric shadow of the application keeps every broadcast sent; only those with action
    // serviceToBeStopped are counted.
    return shadowOf((Application) host.context().getApplicationContext()).getBroadcastIntents()
        .stream().filter(i -> "serviceToBeStopped".equals(i.getAction())).count();
  }

  private void uploadOk(String id, String extra) {
    server.enqueue(new MockResponse());
    upload(id, extra);
    // The begin event must carry the expected byte count, and the complete event must be exactly
    // the id object.
    assertTrue(host.await("uploadBegin", 10000).json.contains("\"expectedBytes\""));
    assertEquals("{\"id\":\"" + id + "\"}", host.await("uploadComplete", 10000).json);
    // uploadProgress events may arrive several times; one for this id must contain "percent":1.
    assertTrue(host.lines().stream().anyMatch(l -> l.name.equals("uploadProgress")
        && l.json.contains("\"id\":\"" + id + "\"") && l.json.contains("\"percent\":1")));
  }

  @Test
  public void uploadsRawAndMultipart() throws Exception {
    // With no method option the request is a POST whose raw body is the whole file.
    uploadOk("r1", "");
    RecordedRequest r = server.takeRequest();
    assertEquals("POST", r.getMethod());
    assertArrayEquals(bytes, r.getBody().readByteArray());

    // method and headers options are passed through: a PUT carrying X-Key: k1, with the same raw
    // body.
    uploadOk("r2", ",\"method\":\"PUT\",\"headers\":{\"X-Key\":\"k1\"}");
    r = server.takeRequest();
    assertEquals("PUT", r.getMethod());
    assertEquals("k1", r.getHeader("X-Key"));
    assertArrayEquals(bytes, r.getBody().readByteArray());

    // In multipart mode, field names the file part and each parameters entry becomes its own form
    // part.
    uploadOk("m1", ",\"type\":\"multipart\",\"field\":\"doc\",\"parameters\":{\"note\":\"hi\"}");
    String body = server.takeRequest().getBody().readUtf8();
    assertTrue(body.contains("name=\"doc\"; filename=\"a.txt\""));
    // "hi" is two bytes, so its part header carries Content-Length: 2 before the blank line.
    assertTrue(body.contains("name=\"note\"\r\nContent-Length: 2\r\n\r\nhi"));
    assertTrue(body.contains(new String(bytes, StandardCharsets.UTF_8)));
  }

  @Test
  public void failingAnswerAfterRetriesReportsUploadFailed() {
    // Three 500 answers; the test expects exactly three requests, then uploadFailed and no
    // uploadComplete.
    for (int i = 0; i < 3; i++) {
      server.enqueue(new MockResponse().setResponseCode(500));
    }
    upload("f1", "");
    assertTrue(host.await("uploadFailed", 10000).json.contains("\"id\":\"f1\""));
    assertEquals(3, server.getRequestCount());
    assertEquals(0, count("uploadComplete"));
  }

  @Test
  public void badOptionsOnlyLog() {
    String url = ",\"url\":\"" + server.url("/up") + "\"";
    String p = ",\"path\":\"" + path + "\"";
    // Each entry breaks one rule: url or path missing or of the wrong type, non-object headers,
    // numeric notification, unknown type, multipart without a string field, parameters without
    // multipart, or non-string parameter or header values.
    String[] bad = {p, url, ",\"url\":5" + p, url + ",\"path\":true", url + p + ",\"headers\":\"x\"",
        url + p + ",\"notification\":1", url + p + ",\"type\":\"ftp\"", url + p + ",\"type\":\"multipart\"",
        url + p + ",\"type\":\"multipart\",\"field\":3", url + p + ",\"parameters\":{\"a\":\"b\"}",
        url + p + ",\"type\":\"multipart\",\"field\":\"f\",\"parameters\":{\"a\":1}",
        url + p + ",\"headers\":{\"a\":1}"};
    for (String b : bad) {
      host.call("PPBackgroundDownloader", "upload", "[{\"id\":\"b\"" + b + "}]");
    }
    // Gives the asynchronous handling time to run before asserting that no upload event and no
    // request happened.
    host.pump(1500);
    assertEquals(0, count("upload"));
    assertEquals(0, server.getRequestCount());
  }

  @Test
  public void stopUploadTaskCancels() throws Exception {
    // NO_RESPONSE leaves the request hanging, so the task is still active when the stop call
    // arrives.
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
    upload("s1", "");
    host.await("uploadBegin", 10000);
    host.call("PPBackgroundDownloader", "stopUploadTask", "[\"s1\"]");
    assertEquals("{\"id\":\"s1\"}", host.await("uploadCancel", 10000).json);
    // Waits after the cancel to show that no late failure or completion follows it.
    host.pump(1500);
    assertEquals(0, count("uploadFailed"));
    assertEquals(0, count("uploadComplete"));
  }

  @Test
  public void checkUploadTaskTimeout() {
    host.call("PPBackgroundDownloader", "keepServiceRunning", "[true]");
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
    upload("t1", "");
    host.await("uploadBegin", 10000);
    // Rows are id, action, expected event, expected text. The order matters: error fails t1 with
    // "Upload timeout", so the later cancel on t1 reports result false. The unknown id zz gives
    // false for cancel and true for warn.
    String[][] cases = {{"t1", "warn", "checkTimeout", "\"result\":true"},
        {"t1", "error", "uploadFailed", "Upload timeout"},
        {"t1", "cancel", "checkTimeout", "\"result\":false"},
        {"zz", "cancel", "checkTimeout", "\"result\":false"},
        {"zz", "warn", "checkTimeout", "\"result\":true"}};
    for (String[] c : cases) {
      host.call("PPBackgroundDownloader", "checkUploadTaskTimeout", "[\"" + c[0] + "\",\"" + c[1] + "\"]");
      String json = host.await(c[2], 10000).json;
      assertTrue(c[0] + c[1] + json, json.contains("\"id\":\"" + c[0] + "\"") && json.contains(c[3]));
    }
    host.pump(1000);
    // Exactly one uploadFailed, the one from the error row.
    assertEquals(1, count("uploadFailed"));
  }

  @Test
  public void closeBroadcastOnlyWhenLastUploadEnds() throws Exception {
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest r) {
        // Requests carrying X-Slow get their headers two seconds late, so "fast" completes first
        // while "slow" is still running.
        return new MockResponse().setHeadersDelay(r.getHeader("X-Slow") != null ? 2 : 0, TimeUnit.SECONDS);
      }
    });
    upload("slow", ",\"headers\":{\"X-Slow\":\"1\"}");
    upload("fast", "");
    assertEquals("{\"id\":\"fast\"}", host.await("uploadComplete", 10000).json);
    // No stop broadcast while another upload is still active.
    assertEquals(0, closeBroadcasts());
    assertEquals("{\"id\":\"slow\"}", host.await("uploadComplete", 10000).json);
    // Lets the broadcast go out after the last upload ends; exactly one is then expected.
    host.pump(300);
    assertEquals(1, closeBroadcasts());
  }

  @Test
  public void stoppedUploadAfterRestartLeavesDownloadRunning() throws Exception {
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest r) {
        // The PDF download is throttled to 8192 bytes per 100 ms so it is still running while u2
        // is started and stopped.
        if (r.getPath().endsWith(".pdf")) {
          return new MockResponse().setBody(new Buffer().write(DownloadTest.PDF)).throttleBody(8192, 100, TimeUnit.MILLISECONDS);
        }
        // An upload with X-Hold never gets an answer; other uploads get a response and the
        // connection stays open.
        return new MockResponse().setSocketPolicy(r.getHeader("X-Hold") != null ? SocketPolicy.NO_RESPONSE : SocketPolicy.KEEP_OPEN);
      }
    });
    upload("u1", "");
    host.await("uploadComplete", 10000);
    host.pump(500);
    // u1 finishing with nothing else running yields one stop broadcast before the download begins.
    assertEquals(1, closeBroadcasts());
    host.call("PPBackgroundDownloader", "download", "[{\"id\":\"d\",\"url\":\"" + server.url("/d.pdf")
        + "\",\"destination\":\"" + path + ".pdf\",\"filename\":\"d.pdf\"}]");
    host.await("downloadBegin", 10000);
    upload("u2", ",\"headers\":{\"X-Hold\":\"1\"}");
    host.await("uploadBegin", 10000);
    host.await("uploadBegin", 10000);
    host.call("PPBackgroundDownloader", "stopUploadTask", "[\"u2\"]");
    host.await("uploadCancel", 10000);
    // Stopping u2 must not end download d, which still completes; 15 seconds allow for the
    // throttled body.
    assertEquals("{\"id\":\"d\"}", host.await("downloadComplete", 15000).json);
  }
}
