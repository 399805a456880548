/*
 * Starts the node stub server on a free port for each test, with temp dirs for files and uploads.
 * It clears the socket and file id on CurrentPdfSingleton, then drives setSocketConnection and
 * checkSocketConnection through the Host. push POSTs to the stub's /update endpoint, and the tests
 * expect the update to come back over the socket as incoming-* events. awaitError skips
 * log-message lines until one contains "error".
 */
package com.veltafen.pspdfkit;

import static org.junit.Assert.*;

import com.veltafen.example.Host;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketTest {
  private Process server;
  private int port;
  private Host host;

  @Before
  public void setUp() throws Exception {
    // Binding port 0 picks a free port; the socket is closed at once so node can bind that port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    File dir = Files.createTempDirectory("sock").toFile();
    ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js", "" + port).redirectErrorStream(true);
    pb.environment().put("FILES_DIR", dir + "/files");
    pb.environment().put("UPLOADS_DIR", dir + "/uploads");
    server = pb.start();
    // Blocks until node prints its first line; stderr is merged, so a start-up error shows in the
    // assertion message.
    String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    assertTrue(first, first != null && first.startsWith("stub server on"));
    // The singleton keeps its socket and file id across tests in the JVM, so both are reset before
    // each test.
    CurrentPdfSingleton.INSTANCE.setSocket(null);
    CurrentPdfSingleton.INSTANCE.setFileId(null);
    host = Host.start();
  }

  @After
  public void tearDown() {
    server.destroy();
  }

  private void connect(String extra) {
    host.call("PSPDFKit", "setSocketConnection", "[{\"type\":\"CONNECT\",\"baseUrl\":\"http://127.0.0.1:" + port
        + "\",\"socketUrl\":\"/\",\"clientId\":\"me\"" + extra + "}]");
  }

  private void push(String json) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/update").openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
    assertEquals(200, c.getResponseCode());
  }

  private int count(String name) {
    return (int) host.lines().stream().filter(l -> l.name.equals(name)).count();
  }

  private Host.Line awaitError() {
    while (true) {
      Host.Line l = host.await("log-message", 5000);
      if (l.json.contains("\"error\"")) return l;
    }
  }

  @Test
  public void connectReceivesTimestampAndRoutesUpdatesThenDisconnects() throws Exception {
    connect("");
    host.await("socket-connected", 10000);
    // Pulls the quoted timestamp value out of the event; it must parse as an Instant within 60 s
    // of the local clock.
    String ts = host.await("receive-server-timestamp", 5000).json.replaceAll(".*\"timestamp\"\\s*:\\s*\"([^\"]+)\".*", "$1");
    assertTrue(Math.abs(Instant.parse(ts).toEpochMilli() - System.currentTimeMillis()) < 60000);

    // A second CONNECT while connected does not reconnect; socket-connected is later counted once.
    connect("");
    host.pump(500);
    // No file id is set yet, so an update for Notes from another client arrives as a general
    // update.
    push("{\"sync_client\":\"other\",\"collection\":\"Notes\"}");
    host.await("incoming-general-updates", 5000);

    CurrentPdfSingleton.INSTANCE.setFileId("f1");
    // With file id f1 set, these four pushes together give one annotation update and one more
    // general update, as the counts below require.
    push("{\"sync_client\":\"me\",\"collection\":\"Notes\"}");
    push("{\"sync_client\":\"other\"}");
    push("{\"sync_client\":\"other\",\"collection\":\"Notes\"}");
    push("{\"sync_client\":\"other\",\"collection\":\"Files\"}");
    host.await("incoming-annotation-updates", 5000);
    host.await("incoming-general-updates", 5000);
    // An update without sync_client is logged as an error naming that field.
    push("{\"collection\":\"Notes\"}");
    assertTrue(awaitError().json.contains("sync_client"));
    host.pump(300);
    assertEquals(1, count("socket-connected"));
    assertEquals(1, count("incoming-annotation-updates"));
    assertEquals(2, count("incoming-general-updates"));

    host.call("PSPDFKit", "checkSocketConnection", "[]");
    // Drains log-message lines until the already-connected notice appears.
    while (!host.await("log-message", 5000).json.contains("Already connected")) { }
    host.call("PSPDFKit", "setSocketConnection", "[{\"type\":\"DISCONNECT\"}]");
    host.await("socket-disconnected", 5000);
    host.pump(300);
    // A deliberate DISCONNECT emits neither a connection change nor a restart request, but a later
    // check asks for a restart.
    assertEquals(0, count("handle-connection-change") + count("restart-socket-connection"));
    host.call("PSPDFKit", "checkSocketConnection", "[]");
    host.await("restart-socket-connection", 5000);
  }

  @Test
  public void forceConnectReplacesSocketAndServerLossAsksReconnect() throws Exception {
    connect("");
    host.await("socket-connected", 10000);
    // forceConnect tears down the live socket and opens a new one, with no connection-change
    // event.
    connect(",\"forceConnect\":true");
    host.await("socket-disconnected", 5000);
    host.await("socket-connected", 10000);
    host.pump(700);
    assertEquals(0, count("handle-connection-change"));
    host.call("PSPDFKit", "checkSocketConnection", "[]");
    host.pump(300);
    assertEquals(host.lines().toString(), 0, count("restart-socket-connection"));

    // Killing the server must yield socket-disconnected before handle-connection-change.
    server.destroy();
    Host.Line gone = host.await("socket-disconnected", 10000);
    Host.Line change = host.await("handle-connection-change", 5000);
    assertTrue(host.lines().indexOf(gone) < host.lines().indexOf(change));
  }

  @Test
  public void unparsableUrlIsLoggedWithoutConnecting() {
    // The space in the base URL makes it unparsable, so only a URISyntaxException error is logged.
    host.call("PSPDFKit", "setSocketConnection",
        "[{\"type\":\"CONNECT\",\"baseUrl\":\"http://127.0.0.1:" + port + "/a b\",\"socketUrl\":\"\",\"clientId\":\"me\"}]");
    assertTrue(awaitError().json.contains("URISyntaxException"));
    host.pump(1000);
    assertEquals(0, count("socket-connected") + count("socket-disconnected"));
  }
}
