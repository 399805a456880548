/*
 * Drives the downloader module end to end through Host against a local MockWebServer. The tests
 * check the events JS receives, the files written to the app's files folder, the main
 * notification's title and text, and the requests the server saw. setUp starts a server and the
 * app for each test; tearDown closes the Fetch instance held in SingletonUtils and resets
 * keepServiceRunning, because that singleton outlives a single test. The helpers build item JSON,
 * start single downloads, wait for an event with one id and read the shared notification.
 */
package com.veltafen.filesync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.tonyodev.fetch2.Fetch;
import com.veltafen.pspdfkit.PSPDFKitActivity;
import com.veltafen.example.Host;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  /**
   * A PDF header followed by 200000 filler bytes, 200009 in all; throttled at 8192 bytes per 50 ms
   * that is 25 chunks, about 1.25 s of transfer.
   */
  static final byte[] PDF = ("%PDF-1.4\n" + "x".repeat(200000)).getBytes();
  static final byte[] HTML = "<html>\nPlease LOG\nIN first</html>".getBytes();
  private final MockWebServer server = new MockWebServer();
  /**
   * Counted down at most once per test; until then every /hold request blocks inside the
   * dispatcher, so those downloads are started but never finish.
   */
  private final CountDownLatch hold = new CountDownLatch(1);
  private Host host;
  private File dir;

  @Before
  public void setUp() throws Exception {
    // Serves PDF (HTML for paths with "html"; a status for /code/N) with Range support; "/slow"
    // paths trickle at 160 KB/s, "/hold" paths wait for the hold latch.
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
        String p = r.getPath();
        if (p.startsWith("/code/")) return new MockResponse().setResponseCode(Integer.parseInt(p.substring(6)));
        // The latch is never reset, so once it is released any later /hold request passes straight
        // through.
        if (p.startsWith("/hold")) hold.await();
        byte[] body = p.contains("html") ? HTML : PDF;
        String range = r.getHeader("Range");
        // Keeps only the digits of the header, so "bytes=1234-" gives 1234, and the reply is a 206
        // with the body from byte 1234 on.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        MockResponse m = new MockResponse().setResponseCode(from > 0 ? 206 : 200)
            .setBody(new Buffer().write(body, from, body.length - from));
        // The slow rate keeps downloads in flight long enough for tests to pause, stop or time
        // them out mid-transfer.
        return p.startsWith("/slow") ? m.throttleBody(8192, 50, TimeUnit.MILLISECONDS) : m;
      }
    });
    server.start();
    host = Host.start();
    // The same folder the constants test expects as "documents", and where the downloads land.
    dir = host.context().getFilesDir();
  }

  @After
  public void tearDown() throws Exception {
    // Fetch lives in the singleton rather than in the test, so it is closed here before the next
    // test starts its own app.
    Fetch fetch = SingletonUtils.INSTANCE.getFetch();
    if (fetch != null) fetch.close();
    SingletonUtils.INSTANCE.setKeepServiceRunning(false);
    server.shutdown();
  }

  private String item(String id, String path, String extra) {
    // The destination is dir plus the URL's last segment, so "/slow/d1.pdf" lands at dir/d1.pdf;
    // filename is the id plus ".pdf", which the notification shows as its title.
    return "{\"id\":\"" + id + "\",\"url\":\"" + server.url(path) + "\",\"destination\":\"" + dir + path.substring(path.lastIndexOf('/'))
        + "\",\"filename\":\"" + id + ".pdf\"" + extra + "}";
  }

  private void download(String id, String path, String extra) {
    host.call("PPBackgroundDownloader", "download", "[" + item(id, path, extra) + "]");
  }

  private Host.Line await(String name, String id) {
    long end = System.currentTimeMillis() + 15000;
    Host.Line l;
    do {
      // Host.await hands out the first unclaimed line with that name, which may belong to another
      // id; those lines are consumed and skipped until one for this id arrives, within 15 s
      // overall.
      l = host.await(name, end - System.currentTimeMillis());
    } while (!l.json.contains("\"id\":\"" + id + "\""));
    return l;
  }

  private CharSequence[] notification() {
    NotificationManager nm = (NotificationManager) host.context().getSystemService(Context.NOTIFICATION_SERVICE);
    // Reads the shared id, so it sees whichever progress or finished notification was posted last.
    Notification n = shadowOf(nm).getNotification(SingletonUtils.INSTANCE.getNotificationId());
    return new CharSequence[] {n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT)};
  }

  @Test
  public void downloadsPdf() throws Exception {
    // The cookie given in the item is checked on the recorded request after the download
    // completes.
    download("d1", "/slow/d1.pdf", ",\"cookies\":\"s=1\",\"priority\":\"HIGH\"");
    // expectedBytes is the full body length, because the first request carries no Range header.
    assertEquals("{\"id\":\"d1\",\"expectedBytes\":" + PDF.length + "}", await("downloadBegin", "d1").json);
    // While the download runs, the title is the file name and no text is set.
    assertArrayEquals(new CharSequence[] {"d1.pdf", null}, notification());
    assertTrue(host.await("downloadProgress", 5000).json.contains("\"id\":\"d1\",\"written\":"));
    assertEquals("{\"id\":\"d1\"}", host.await("downloadComplete", 5000).json);
    assertArrayEquals(PDF, Files.readAllBytes(new File(dir, "d1.pdf").toPath()));
    assertArrayEquals(new CharSequence[] {"d1.pdf", "Downloaded"}, notification());
    // d1's is the only request this test makes, so it is the first one recorded.
    RecordedRequest r = server.takeRequest();
    assertEquals("s=1", r.getHeader("Cookie"));
    assertTrue(r.getHeader("User-Agent").startsWith("Mozilla/5.0"));
  }

  @Test
  public void constants() throws Exception {
    host.call("PPBackgroundDownloader", "getConstants", "[]");
    // Unescapes JSON slashes so the folder path compares as plain text.
    String c = host.await("constants PPBackgroundDownloader", 5000).json.replace("\\/", "/");
    for (String kv : new String[] {"\"documents\":\"" + dir + "\"", "\"TaskRunning\":0", "\"TaskSuspended\":1",
        "\"TaskCanceling\":2", "\"TaskCompleted\":3", "\"PriorityHigh\":1", "\"PriorityNormal\":0",
        "\"PriorityLow\":-1", "\"OnlyWifi\":1", "\"AllNetworks\":0"}) {
      assertTrue(c, c.contains(kv));
    }
  }

  @Test
  public void rejectsWhatIsNoPdf() throws Exception {
    download("n1", "/n1.html", "");
    // HTML without a declared type fails as NO_PDF and leaves the notification finished as failed.
    assertEquals("{\"id\":\"n1\",\"error\":\"NO_PDF\"}", host.await("downloadFailed", 5000).json);
    assertArrayEquals(new CharSequence[] {"Download failed", null}, notification());
    // The same HTML with signature lists supplied is reported as PDF_RESTRICTED instead.
    download("n2", "/n2.html", ",\"pdfSigns\":{\"pdf_restricted_sigs\":[\"paywall\"],\"login_required_sigs\":[\"login\"]}");
    assertEquals("{\"id\":\"n2\",\"error\":\"PDF_RESTRICTED\"}", host.await("downloadFailed", 5000).json);
    // A 403 is reported as PDF_RESTRICTED, while the 500 below is reported as NO_PDF.
    download("n3", "/code/403", "");
    assertEquals("{\"id\":\"n3\",\"error\":\"PDF_RESTRICTED\"}", host.await("downloadFailed", 5000).json);
    download("n4", "/code/500", "");
    assertEquals("{\"id\":\"n4\",\"error\":\"NO_PDF\"}", host.await("downloadFailed", 5000).json);
    // Declaring text/html accepts the HTML, which is saved under the URL's last segment, n5.html.
    download("n5", "/n5.html", ",\"mimeType\":\"text/html\"");
    assertEquals("{\"id\":\"n5\"}", host.await("downloadComplete", 5000).json);
    assertArrayEquals(HTML, Files.readAllBytes(new File(dir, "n5.html").toPath()));
  }

  @Test
  public void copiesFile() throws Exception {
    File src = new File(dir, "report.pdf");
    Files.write(src.toPath(), PDF);
    // The arguments are the source path, the target folder and a file id; the copy is named by the
    // id plus the source extension, here 42.pdf.
    host.call("PPBackgroundDownloader", "copyFile", "[\"" + src + "\",\"" + dir + "\",\"42\"]");
    assertEquals("{\"name\":\"report.pdf\",\"exists\":true,\"filesize\":\"" + PDF.length
        + "\",\"extension\":\"pdf\",\"mimeType\":\"application/pdf\",\"fileId\":\"42\"}",
        host.await("resolve PPBackgroundDownloader.copyFile", 5000).json.replace("\\/", "/"));
    assertArrayEquals(PDF, Files.readAllBytes(new File(dir, "42.pdf").toPath()));
    // A missing source rejects with FILE_NOT_FOUND rather than resolving with exists false.
    host.call("PPBackgroundDownloader", "copyFile", "[\"" + dir + "/none.pdf\",\"" + dir + "\",\"43\"]");
    assertTrue(host.await("reject PPBackgroundDownloader.copyFile", 5000).json.contains("\"code\":\"FILE_NOT_FOUND\""));
  }

  private File file(String name) {
    return new File(dir, name);
  }

  @Test
  public void downloadsMultiple() throws Exception {
    host.call("PPBackgroundDownloader", "downloadMultiple", "[[" + item("a", "/a.pdf", "") + ","
        + item("b", "/slow/b.pdf", "") + "," + item("a", "/a.pdf", "") + "]]");
    await("downloadComplete", "a");
    // With a finished and b still trickling, the title reads 1 of 2 done.
    assertEquals("Syncing files (1 / 2 done)", notification()[0]);
    await("downloadComplete", "b");
    // Once both are done, the finished notification has a count title and no text.
    assertArrayEquals(new CharSequence[] {"2 files downloaded", null}, notification());
    // Past 30 started tasks, one without priority is held until another begins.
    StringBuilder items = new StringBuilder();
    for (int i = 0; i < 30; i++) items.append(item("s" + i, "/hold/s" + i, "")).append(",");
    // The thirty s tasks all block on the hold latch, so h, listed after them with no priority, is
    // the task held; p carries LOW priority.
    host.call("PPBackgroundDownloader", "downloadMultiple", "[[" + items + item("p", "/hold/p", ",\"priority\":\"LOW\"")
        + "," + item("h", "/hold/h", ",\"cookies\":\"s=2\"") + "]]");
    // Gives the module time to start the thirty tasks before the stops arrive.
    host.pump(300);
    // Stopping h while it is held produces no downloadCancel for it, and h still completes once
    // the latch opens, as the checks below show.
    host.call("PPBackgroundDownloader", "stopTask", "[\"h\"]");
    host.call("PPBackgroundDownloader", "stopTask", "[\"p\"]");
    await("downloadCancel", "p");
    hold.countDown();
    await("downloadComplete", "h");
    assertFalse(host.lines().toString().contains("downloadCancel {\"id\":\"h\"}"));
    RecordedRequest r;
    // Requests arrive in no fixed order, so they are drained until h's, whose cookie shows the
    // held item kept its headers.
    do r = server.takeRequest(); while (!r.getPath().equals("/hold/h"));
    assertEquals("s=2", r.getHeader("Cookie"));
    assertTrue(r.getHeader("User-Agent").startsWith("Mozilla/5.0"));
  }

  @Test
  public void stopAllTasksDropsHeldTasks() throws Exception {
    host.call("PPBackgroundDownloader", "keepServiceRunning", "[true]"); // the same FetchUtils goes on
    StringBuilder items = new StringBuilder();
    for (int i = 0; i < 30; i++) items.append(item("s" + i, "/hold/s" + i, "")).append(",");
    host.call("PPBackgroundDownloader", "downloadMultiple", "[[" + items + item("h", "/hold/h", "") + "]]");
    host.call("PPBackgroundDownloader", "stopAllTasks", "[]");
    // The cancel event also lists held ids, so h appears even though it never started.
    assertTrue(host.await("cancelDownloads", 5000).json.contains("\"h\""));
    hold.countDown();
    // Releases the blocked requests and gives any stray start of h time to show.
    host.pump(300);
    download("n", "/n.pdf", "");
    await("downloadComplete", "n");
    host.pump(300);
    // The destination for /hold/h is dir/h, so neither that file nor any event for h may appear.
    assertFalse(file("h").exists() || host.lines().toString().contains("{\"id\":\"h\""));
  }

  @Test
  public void stopsTasks() throws Exception {
    host.call("PPBackgroundDownloader", "stopTask", "[\"s1\"]"); // before any work started the service
    download("s1", "/slow/s1.pdf", "");
    await("downloadBegin", "s1");
    host.call("PPBackgroundDownloader", "stopTask", "[\"s1\"]");
    await("downloadCancel", "s1");
    host.pump(300);
    host.call("PPBackgroundDownloader", "downloadMultiple", "[[" + item("m1", "/slow/m1.pdf", "") + ","
        + item("m2", "/slow/m2.pdf", "") + "]]");
    // Waiting for m2 to begin makes sure both tasks are running before they are stopped together.
    await("downloadBegin", "m2");
    host.call("PPBackgroundDownloader", "stopMultipleTasks", "[[\"m1\",\"m2\"]]");
    host.pump(300);
    // Stopped downloads leave no partial files behind.
    assertFalse(file("s1.pdf").exists() || file("m1.pdf").exists() || file("m2.pdf").exists());
    assertArrayEquals(new CharSequence[] {"Download canceled", null}, notification());
    host.call("PPBackgroundDownloader", "downloadMultiple", "[[" + item("a1", "/slow/a1.pdf", "") + ","
        + item("a2", "/slow/a2.pdf", "") + "]]");
    await("downloadBegin", "a2");
    host.call("PPBackgroundDownloader", "stopAllTasks", "[]");
    String ids = host.await("cancelDownloads", 5000).json;
    // The order of the cancelled ids is not fixed, so either order is accepted.
    assertTrue(ids, ids.equals("[\"a1\",\"a2\"]") || ids.equals("[\"a2\",\"a1\"]"));
    host.pump(300);
    download("b1", "/slow/b1.pdf", "");
    await("downloadBegin", "b1");
    NotificationManager nm = (NotificationManager) host.context().getSystemService(Context.NOTIFICATION_SERVICE);
    // Fires the notification's first action, the Cancel broadcast that NotificationUtils attaches,
    // which here has only b1 to cancel.
    shadowOf(nm).getNotification(SingletonUtils.INSTANCE.getNotificationId()).actions[0].actionIntent.send();
    assertEquals("[\"b1\"]", host.await("cancelDownloads", 5000).json);
    host.pump(300);
    assertFalse(file("a1.pdf").exists() || file("b1.pdf").exists());
    // None of the stopped downloads may ever complete.
    assertFalse(host.lines().toString().contains("downloadComplete"));
  }

  @Test
  public void pausesAndResumes() throws Exception {
    download("pr", "/slow/pr.pdf", "");
    await("downloadBegin", "pr");
    // Lets some bytes arrive, so the partial file is neither empty nor whole.
    host.pump(200);
    host.call("PPBackgroundDownloader", "pauseTask", "[\"pr\"]");
    host.pump(300);
    long length = file("pr.pdf").length();
    host.pump(400);
    // The length must stay the same over 400 ms, which shows the transfer has stopped.
    assertEquals(length, file("pr.pdf").length());
    assertTrue(length > 0 && length < PDF.length);
    host.call("PPBackgroundDownloader", "resumeTask", "[\"pr\"]");
    await("downloadComplete", "pr");
    assertArrayEquals(PDF, Files.readAllBytes(file("pr.pdf").toPath()));
    server.takeRequest();
    // The first request is the original one; the one after resume must ask for the bytes from the
    // partial length on.
    assertEquals("bytes=" + length + "-", server.takeRequest().getHeader("Range"));
  }

  @Test
  public void resetsFetchInfo() throws Exception {
    download("r", "/slow/r1.pdf", "");
    await("downloadBegin", "r");
    // Clears the module's tracking while r1 is still running, so the new download can reuse the id
    // r.
    host.call("PPBackgroundDownloader", "resetFetchInfo", "[]");
    download("r", "/r2.pdf", "");
    await("downloadComplete", "r");
    // Long enough for the slow r1, about 1.25 s, to have finished if it had kept going; only one
    // downloadComplete may exist.
    host.pump(1500);
    assertEquals(1, host.lines().stream().filter(l -> l.name.equals("downloadComplete")).count());
  }

  @Test
  public void timesOutTask() throws Exception {
    download("t", "/slow/t.pdf", "");
    await("downloadBegin", "t");
    // An unknown id still yields a timeout failure for that id.
    host.call("PPBackgroundDownloader", "checkDownloadTaskTimeout", "[\"zz\"]");
    assertEquals("{\"id\":\"zz\",\"error\":\"Download timeout\"}", host.await("downloadFailed", 5000).json);
    host.call("PPBackgroundDownloader", "checkDownloadTaskTimeout", "[\"t\"]");
    assertEquals("{\"id\":\"t\",\"error\":\"Download timeout\"}", host.await("downloadFailed", 5000).json);
    host.pump(300);
    // The timed-out task leaves no file, and the notification is finished as failed.
    assertFalse(file("t.pdf").exists());
    assertEquals("Download failed", notification()[0]);
  }

  @Test
  public void keepsServiceRunning() throws Exception {
    host.call("PPBackgroundDownloader", "keepServiceRunning", "[true]");
    download("k1", "/k1.pdf", "");
    // Host returns a service only once it has been started, so the download call started it.
    FetchService kept = host.service(FetchService.class);
    assertNotNull(kept);
    await("downloadComplete", "k1");
    host.pump(500);
    // With keep-running set, the same instance survives the completed download.
    assertSame(kept, host.service(FetchService.class));
    host.call("PPBackgroundDownloader", "keepServiceRunning", "[false]");
    host.pump(500);
    // Clearing the flag lets the idle service stop within the pump.
    assertNull(host.service(FetchService.class));
    host.activity(PSPDFKitActivity.class).finish(); // the app is in the background
    host.pump(0);
    download("k2", "/slow/k2.pdf", "");
    await("downloadBegin", "k2");
    FetchService fresh = host.service(FetchService.class);
    assertNotNull(fresh);
    // The new download starts a fresh service instance, not the stopped one.
    assertNotSame(kept, fresh);
    await("downloadComplete", "k2");
    host.pump(500);
    assertNull(host.service(FetchService.class));
    // After the second stop, no service connection remains bound.
    assertTrue(shadowOf((Application) host.context().getApplicationContext()).getBoundServiceConnections().isEmpty());
  }
}
